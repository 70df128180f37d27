/*
 * Renders the top item of a lazy list: a day title and date subtitle, a header fed from live
 * device state, a row holding a rescan disc, a centered title and a customize disc, and an
 * optional hint line. The class holds state objects from construction and reads their values
 * inside invoke, so changes to them recompose this item. Day selection and the layout editor work
 * by writing back into the MutableIntState and MutableState it was given, through the small lambda
 * factories at the end of the file.
 */
package com.ixledor.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixledor.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Header item of the Today list: day title and sync header, the scan and
 * customize controls, and the optional scan hint.
 */
internal class TodayScreenItemContent(
    private val selectedDay: LocalDate,
    private val selectedDayOffset: MutableIntState,
    private val selectedDayKey: String,
    private val requestScan: () -> Unit,
    private val onQuickActions: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenDevices: () -> Unit,
    private val activeIsWhoop: State<Boolean>,
    private val liveSnap: State<TodayLiveSnapshot>,
    private val ouraBatteryPct: State<Int?>,
    private val showLayoutEditor: MutableState<Boolean>,
    private val scanHint: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Falls back to the selected day when the key is not a valid ISO date.
        val keyDate = runCatching { LocalDate.parse(selectedDayKey) }.getOrDefault(selectedDay)
        // Offset 0 uses the today string and 1 the yesterday string; any other value, such as 3,
        // gives the key date's full weekday name in the default locale.
        val dayTitle = when (selectedDayOffset.intValue) {
            0 -> uiString(R.string.today_day_today)
            1 -> uiString(R.string.today_day_yesterday)
            else -> keyDate.format(DateTimeFormatter.ofPattern("EEEE", Locale.getDefault()))
        }
        // The subtitle always includes the weekday, day and month; in an English locale a date
        // would read like "Friday, 7 March".
        val subtitle = keyDate.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.getDefault()))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .staggeredAppear(0),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {

            // Merges the active-device flag, connection state and both the strap and ring battery
            // readings into one value for the header.
            val battery = HeaderBatteryDisplay.resolve(
                activeIsWhoop = activeIsWhoop.value,
                connected = liveSnap.value.connected,
                strapPct = liveSnap.value.batteryPct,
                ringPct = ouraBatteryPct.value,
            )
            // The header gets a rescan callback only while disconnected and null once connected.
            // The offset callback is remembered per state holder, so a new lambda isn't built on
            // every recomposition.
            LiquidTodayHeader(
                dayTitle = dayTitle,
                subtitle = subtitle,
                selectedDay = selectedDay,
                battery = battery,
                backfilling = liveSnap.value.backfilling,
                syncChunks = liveSnap.value.syncChunksThisSession,
                lastSyncAt = liveSnap.value.lastSyncAt,
                historySyncExperimental = liveSnap.value.historySyncExperimental,
                pagesBehindAtConnect = liveSnap.value.pagesBehindAtConnect,
                scanning = liveSnap.value.scanning,
                onRescan = if (liveSnap.value.connected) null else requestScan,
                onOffsetSelect = remember(selectedDayOffset) { dayOffsetChange(selectedDayOffset) },
                onQuickActions = onQuickActions,
                onOpenSettings = onOpenSettings,
                onOpenDevices = onOpenDevices,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Targets 0 when connected and 1 otherwise, animating between them over 220 ms.
                val showScan = animateFloatAsState(if (liveSnap.value.connected) 0f else 1f, tween(220))
                // The fixed-size box keeps its space while the disc fades, so the centered title
                // doesn't shift.
                Box(modifier = Modifier.size(HeaderClusterControl), contentAlignment = Alignment.Center) {
                    // Once the animation is nearly at 0, the disc leaves composition entirely.
                    if (showScan.value > 0.01f) {
                        Box(modifier = Modifier.graphicsLayer(remember(showScan) { scanAffordanceLayer(showScan) }), contentAlignment = Alignment.TopStart) {
                            RescanDisc(scanning = liveSnap.value.scanning, onRescan = requestScan)
                        }
                    }
                }
                // Taking all remaining width between the two controls keeps the title centered.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text("PULSE", style = NoopType.headline, color = Palette.accent)
                }
                // Remembered without keys, so the lambda keeps the showLayoutEditor captured on
                // first composition.
                CustomizeDisc(onClick = remember { openLayoutEditor(showLayoutEditor) })
            }
            scanHint.value?.let { hint ->
                Text(
                    hint,
                    style = NoopType.footnote,
                    color = Palette.textSecondary,
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Writing the chosen offset into the shared state recomputes the title and subtitle on the next
 * recomposition.
 */
private fun dayOffsetChange(selectedDayOffset: MutableIntState): (Int) -> Unit = { selectedDayOffset.intValue = it }

/**
 * This only opens the editor; nothing in this file sets the flag back to false.
 */
private fun openLayoutEditor(showLayoutEditor: MutableState<Boolean>): () -> Unit = { showLayoutEditor.value = true }

/**
 * The layer reads the animated value on each frame. At 0.5, alpha is 0.5, the disc sits 6 dp left
 * of its place, and both scales are 0.97. At 0, it is 12 dp left at scale 0.94.
 */
private fun scanAffordanceLayer(showScan: State<Float>): GraphicsLayerScope.() -> Unit = {
    alpha = showScan.value
    translationX = (1f - showScan.value) * (-12.dp.toPx())
    scaleX = 0.94f + 0.06f * showScan.value
    scaleY = 0.94f + 0.06f * showScan.value
}
