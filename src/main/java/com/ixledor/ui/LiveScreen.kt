package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopModel

/**
 * The strap live: heart rate, wear and battery, the strap model, the history sync, and buzz and
 * disconnect. While shown it holds the strap's live heart-rate stream.
 */
@Composable
fun LiveScreen(viewModel: AppViewModel, onNavigate: (String) -> Unit) {
    val live = viewModel.live.collectAsState()
    val selectedModel = viewModel.selectedModel.collectAsState()
    DisposableEffect(viewModel) {
        viewModel.acquireRealtimeHr()
        releaseRealtimeHrOnDispose(viewModel)
    }
    val strapItem = remember(viewModel) { LiveScreenStrapItem(selectedModel, viewModel) }
    LazyScreenScaffold(title = "Live") {
        item { LiveHeartRate(live.value) }
        item { with(strapItem) { Content() } }
        item { LiveSyncStatusItem(live.value) }
        item { LiveSyncItem(live, viewModel) }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
                if (live.value.connected) {
                    NoopButton(title = "Buzz", modifier = Modifier.weight(1f), onClick = remember(viewModel) { LiveScreenBuzzStrap(viewModel) })
                    NoopButton(title = "Disconnect", modifier = Modifier.weight(1f), onClick = remember(viewModel) { LiveScreenDisconnect(viewModel) })
                } else {
                    NoopButton(title = "Pair a strap", primary = true, fullWidth = true, onClick = { onNavigate(Destination.Devices.route) })
                }
            }
        }
    }
}

@Composable
private fun LiveHeartRate(p: LiveState) {
    NoopCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(dp4)) {
            Text(
                p.heartRate?.let { "$it bpm" } ?: "-- bpm",
                style = NoopType.title1.copy(fontSize = 44.sp),
                color = if (p.heartRate != null) Palette.textPrimary else Palette.textTertiary,
            )
            val status = when {
                p.connected && p.bonded -> listOfNotNull(
                    if (p.worn) "On wrist" else "Off wrist",
                    p.batteryPct?.let { "battery ${it.toInt()}%" },
                    p.charging?.takeIf { it }?.let { "charging" },
                ).joinToString(" · ")
                p.connected -> "Connected, pairing…"
                p.scanning -> "Scanning…"
                else -> "Not connected"
            }
            Text(status, style = NoopType.footnote, color = Palette.textSecondary)
        }
    }
}

private val dp4 = 4.dp

/** Navigation from the Live screen: each route is pushed on top of it. */
internal class LiveScreenNavigate(private val nav: NavHostController) : (String) -> Unit {
    override fun invoke(route: String) = nav.navigate(route)
}

/** The strap-model pill's label. */
internal object LiveScreenPillSelect : (WhoopModel) -> String {
    override fun invoke(model: WhoopModel): String = model.displayName
}

/** Picking a strap model on Live sets the model the next scan looks for. */
internal class LiveScreenPillSelectAction(private val viewModel: AppViewModel) : (WhoopModel) -> Unit {
    override fun invoke(model: WhoopModel) = viewModel.setSelectedModel(model)
}

/** "just now", "5 min ago", "3 h ago", "2 d ago" for an epoch-seconds time. */
internal fun relativeAgo(epochSec: Long): String {
    val s = (System.currentTimeMillis() / 1000L - epochSec).coerceAtLeast(0)
    return when {
        s < 60 -> "just now"
        s < 3600 -> "${s / 60} min ago"
        s < 86_400 -> "${s / 3600} h ago"
        else -> "${s / 86_400} d ago"
    }
}
