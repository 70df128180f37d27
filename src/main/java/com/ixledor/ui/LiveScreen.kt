/*
 * Builds the live screen as a lazy list of cards that read the view model's flows: link state, the
 * selected strap model, the ring's link phase, the ring's battery, and workouts. While the screen
 * is composed, it holds a realtime heart-rate acquisition, released when it leaves composition. A
 * heart rate counts as live only if some source backs it: a connected strap, a streaming ring, or
 * a connected external sensor. The strap is left out as a sensor when the active BLE device is the
 * strap itself. The file also holds the zone rule, the console cards, a relative-time formatter,
 * the ring link card, and small function objects that link pills and navigation to the view model.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixledor.ble.LiveState
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.WhoopModel
import com.ixledor.data.OuraSerialIdentity

/**
 * The strap live: heart rate, wear and battery, the strap model, workouts and the HRV snapshot, the history
 * sync, and buzz and disconnect. While shown it holds the strap's live heart-rate stream.
 */
@Composable
fun LiveScreen(viewModel: AppViewModel, onNavigate: (String) -> Unit) {
    val live = viewModel.live.collectAsState()
    val selectedModel = viewModel.selectedModel.collectAsState()
    // Keyed on the view model, so each acquire is paired with the release from
    // releaseRealtimeHrOnDispose. A new view model releases the old hold before acquiring again.
    DisposableEffect(viewModel) {
        viewModel.acquireRealtimeHr()
        releaseRealtimeHrOnDispose(viewModel)
    }
    // These objects are remembered per view model rather than rebuilt on each recomposition.
    // requestConnect reads the selected model when it is invoked, not when it is composed.
    val strapItem = remember(viewModel) { LiveScreenStrapItem(selectedModel, viewModel) }
    val requestConnect = remember(viewModel) { LiveScreenRequestConnect { viewModel.presentWhoopScan(viewModel.selectedModel.value) } }
    val ringPhase = viewModel.noopApp.ouraSource.linkPhase.collectAsState()
    // A null active id counts as not the ring.
    val activeIsOura = viewModel.activeStrapIdFlow.collectAsState().value?.startsWith(OuraSerialIdentity.ID_PREFIX) == true
    val ouraBatteryPct = viewModel.noopApp.sourceCoordinator.ouraBatteryPct.collectAsState()
    val profile = remember(viewModel) { ProfileStore.from(viewModel.appContext) }
    val p = live.value
    // With no heart rate, bpm is 0, which puts it in zone 0.
    val bpm = p.heartRate ?: 0
    val app = viewModel.noopApp
    // The three sources always come in the same fixed order, so the collectAsState calls keep
    // their composition order on every recomposition.
    val sensorActive = listOf(app.hrStrapSource, app.ftmsSource, app.huamiSource).map { it.connected.collectAsState().value }.any { it } &&
        !viewModel.ble.activeDeviceIsWhoop
    // && binds tighter than ||. A heart rate is required, plus one of: a connected strap, a ring
    // in the STREAMING phase, or a connected sensor.
    val activeConnection = p.heartRate != null &&
        (p.connected || activeIsOura && ringPhase.value == OuraLiveSource.LinkPhase.STREAMING || sensorActive)
    val activeWorkout = viewModel.activeWorkout.collectAsState()
    val workouts = viewModel.workouts.collectAsState()
    // Workouts load once for each view model, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.loadWorkouts() }
    val showSportPicker = remember { mutableStateOf(false) }
    val showHrvSnapshot = remember { mutableStateOf(false) }
    LazyScreenScaffold(title = "Live") {
        item { LiveConsoleItem(p, bpm, activeConnection, hrZone(bpm, profile.hrMax), profile, activeIsOura, ringPhase.value) }
        // The strap branch of the trust rail applies whenever neither the ring nor a sensor is
        // active.
        item { LiveSignalTrustItem(p, bpm, activeConnection, !activeIsOura && !sensorActive, ouraBatteryPct.value) }
        item { with(strapItem) { Content() } }
        item {
            // The unit and effort preferences are read again on each recomposition. Only the first
            // entry of workouts is handed to the item.
            LiveScreenWorkoutItem(
                activeWorkout.value, bpm, NoopPrefs.unitSystem(viewModel.appContext), NoopPrefs.effortScale(viewModel.appContext),
                workouts.value.firstOrNull(), viewModel, { showSportPicker.value = true }, { showHrvSnapshot.value = true }, activeConnection,
            )
        }
        item { LiveSyncStatusItem(live.value) }
        item { LiveSyncItem(live, viewModel) }
        item { LiveButtonsItem(live, viewModel, requestConnect) }
        // Ring controls appear only while the ring is the active device.
        if (activeIsOura) item { LiveRingControlsItem(live, ringPhase, viewModel) }
        item {
            // A connected link offers a buzz. Otherwise the button navigates to the Devices route.
            if (live.value.connected) {
                NoopButton(title = "Buzz", fullWidth = true, onClick = remember(viewModel) { LiveScreenBuzzStrap(viewModel) })
            } else {
                NoopButton(title = "Pair a device", primary = true, fullWidth = true, onClick = { onNavigate(Destination.Devices.route) })
            }
        }
    }
    // Both overlays sit outside the scaffold and are driven by local flags, which reset when the
    // screen leaves composition. The dialog ignores the platform's default width.
    if (showSportPicker.value) StartWorkoutSheet(viewModel, onDismiss = { showSportPicker.value = false })
    if (showHrvSnapshot.value) androidx.compose.ui.window.Dialog(
        onDismissRequest = hrvSnapshotDismiss(showHrvSnapshot),
        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
    ) { HrvSnapshotScreen(viewModel, hrvSnapshotDismiss(showHrvSnapshot), sensorActive) }
}

/** Heart-rate zone 1..5 of [bpm] (50-60 % of [maxHr] is zone 1, each next 10 % one more), 0 below zone 1. */
internal fun hrZone(bpm: Int, maxHr: Int): Int {
    // Integer division floors the result. Example: max 190 and 150 bpm give 15000 / 190 = 78 %,
    // then (78 - 50) / 10 + 1 = zone 3. 105 % would give 6, which is capped at 5. A max of 0 or
    // less gives 0 %, so zone 0.
    val pct = if (maxHr > 0) bpm * 100 / maxHr else 0
    return if (pct < 50) 0 else minOf(5, (pct - 50) / 10 + 1)
}

/** The live body readout: heart rate in large figures, its zone and share of the maximum, and where it comes from. */
@Composable
internal fun BodyConsole(
    state: LiveState, displayBpm: Int, hrLive: Boolean, liveZone: Int, maxHr: Int,
    activeIsOura: Boolean, ringPhase: OuraLiveSource.LinkPhase,
) {
    // The card takes a zone colour only while the heart rate is live and in zone 1 or above.
    NoopCard(Modifier.fillMaxWidth(), accent = if (hrLive && liveZone > 0) Palette.hrZoneColor(liveZone) else null) {
        Column(verticalArrangement = Arrangement.spacedBy(dp4)) {
            Text(
                if (hrLive) "$displayBpm bpm" else "-- bpm",
                style = NoopType.title1.copy(fontSize = 44.sp),
                color = if (hrLive) Palette.textPrimary else Palette.textTertiary,
            )
            // The guard on maxHr keeps the percentage from dividing by zero.
            if (hrLive && maxHr > 0) {
                Text("Zone $liveZone · ${displayBpm * 100 / maxHr}% of max $maxHr", style = NoopType.captionNumber, color = Palette.textSecondary)
            }
            // Branch order matters. The ring always reports its phase, e.g. AUTH_FAILED reads
            // "auth failed". A live rate without a strap link means a sensor. Wear is reported
            // only once the strap is bonded.
            val status = when {
                activeIsOura -> "Oura ring · " + ringPhase.name.lowercase().replace('_', ' ')
                hrLive && !state.connected -> "Sensor connected"
                state.connected && state.bonded -> if (state.worn) "On wrist" else "Off wrist"
                state.connected -> "Connected, pairing…"
                state.scanning -> "Scanning…"
                else -> "Not connected"
            }
            Text(status, style = NoopType.footnote, color = Palette.textSecondary)
        }
    }
}

/** How far the live reading can be trusted: link, skin contact, battery and streaming. */
@Composable
internal fun SignalTrustRail(state: LiveState, displayBpm: Int, hrLive: Boolean, activeIsWhoop: Boolean, ouraBatteryPct: Int?) {
    // The strap branch shows skin contact and its own battery. Otherwise only the ring's battery
    // shows, when known. Below 20 % the battery pill turns to Warning. The strap percentage is
    // truncated for display, so 19.9 reads 19.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
        StatePill(if (hrLive) "Live $displayBpm" else "No signal", if (hrLive) StrandTone.Positive else StrandTone.Neutral)
        if (activeIsWhoop) {
            StatePill(if (state.worn) "Contact" else "No contact", if (state.worn) StrandTone.Positive else StrandTone.Warning)
            state.batteryPct?.let { StatePill("Battery ${it.toInt()}%", if (it < 20) StrandTone.Warning else StrandTone.Neutral) }
        } else {
            ouraBatteryPct?.let { StatePill("Ring $it%", if (it < 20) StrandTone.Warning else StrandTone.Neutral) }
        }
    }
}

private val dp4 = 4.dp

/** Navigation from the Live screen: each route is pushed on top of it. */
internal class LiveScreenNavigate(private val nav: NavHostController) : (String) -> Unit {
    /**
     * The route is pushed with default navigation options, so back returns to Live.
     */
    override fun invoke(route: String) = nav.navigate(route)
}

/** The strap-model pill's label. */
internal object LiveScreenPillSelect : (WhoopModel) -> String {
    /**
     * The label is simply the model's displayName.
     */
    override fun invoke(model: WhoopModel): String = model.displayName
}

/** Picking a strap model on Live sets the model the next scan looks for. */
internal class LiveScreenPillSelectAction(private val viewModel: AppViewModel) : (WhoopModel) -> Unit {
    /**
     * The choice goes straight to the view model, which owns the selected model.
     */
    override fun invoke(model: WhoopModel) = viewModel.setSelectedModel(model)
}

/** "just now", "5 min ago", "3 h ago", "2 d ago" for an epoch-seconds time. */
internal fun relativeAgo(epochSec: Long): String {
    // A time in the future is clamped to 0 and reads "just now". Every step floors: 7300 s reads
    // "2 h ago", and 59 s reads "just now".
    val s = (System.currentTimeMillis() / 1000L - epochSec).coerceAtLeast(0)
    return when {
        s < 60 -> "just now"
        s < 3600 -> "${s / 60} min ago"
        s < 86_400 -> "${s / 3600} h ago"
        else -> "${s / 86_400} d ago"
    }
}

/** The Live scan button's label: "Connect", "Re-scan" or "Searching…" beside a Bluetooth icon. */
@Composable
internal fun RowScope.ScanLabel(live: State<LiveState>) = with(remember(live) { LiveScreenConnectButtonContent(live) }) { Content() }

/** The Oura ring's link: its phase in words, and a reconnect while it isn't streaming. */
@Composable
internal fun RingControls(phase: OuraLiveSource.LinkPhase, streaming: Boolean, onReconnect: () -> Unit) {
    NoopCard(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Oura ring", style = NoopType.headline, color = Palette.textPrimary)
            // The streaming flag overrides the phase. The when is an expression over the enum with
            // no else, so adding a phase fails to compile until it gets a label.
            val (label, tone) = if (streaming) "Streaming" to StrandTone.Positive else when (phase) {
                OuraLiveSource.LinkPhase.STREAMING -> "Streaming" to StrandTone.Positive
                OuraLiveSource.LinkPhase.CONNECTING, OuraLiveSource.LinkPhase.AUTHENTICATING -> "Connecting" to StrandTone.Warning
                OuraLiveSource.LinkPhase.AUTH_FAILED -> "Key refused" to StrandTone.Critical
                OuraLiveSource.LinkPhase.DISCONNECTED -> "Not connected" to StrandTone.Neutral
            }
            StatePill(label = label, tone = tone)
        }
        // The reconnect button depends only on phase, not on the streaming flag.
        if (phase != OuraLiveSource.LinkPhase.STREAMING) NoopButton(title = "Reconnect ring", fullWidth = true, onClick = onReconnect)
    }
}
