/*
 * Runs a Zone 2 heart-rate session. liveSessionBand fixes the band, and LiveSession turns each
 * live reading into time below, in or above the band, plus an optional cue. The screen starts a
 * session as soon as it opens and feeds it from the view model's live flow. When a reading calls
 * for a cue and the haptics preference is on, the screen buzzes the strap. End stops collection,
 * closes the last interval, stores the session and reloads the ten most recent.
 */
package com.ixledor.ui

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.ixledor.data.LiveSessionRow
import com.ixledor.data.OuraSerialIdentity
import com.ixledor.protocol.LiveSessionHaptics
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** Zone 2 of the profile's heart-rate zones (its custom starts, else 60-70 % of max HR) as floor and ceiling in bpm. */
internal fun liveSessionBand(profile: ProfileStore): Pair<Int, Int> {
    // Custom thresholds count only when the profile flags them and supplies exactly five starts.
    // Otherwise the starts are 50-90 % of max HR, rounded: a max of 190 gives 95, 114, 133, 152
    // and 171.
    val starts = profile.hrZoneThresholds?.takeIf { profile.hasCustomHrZones && it.size == 5 }
        ?: listOf(50, 60, 70, 80, 90).map { (profile.hrMax * it / 100.0).roundToInt() }
    // The start of zone 2 is the floor and the start of zone 3 is the ceiling, so a max of 190
    // gives a band of 114–133.
    return starts[1] to starts[2]
}

/**
 * A running live session. Each reading's time goes to the side of the band (below, in, above) the reading before it
 * was on; a gap without heart rate counts nowhere. A reading that has just left the band asks for a cue.
 */
internal class LiveSession(val floor: Int, val ceiling: Int, val startTs: Long, val chargeAtStart: Double?, val hrSource: String) {
    /** Seconds below, in and above the band. */
    val seconds = DoubleArray(3)
    /**
     * bpm, side and the cue counts are Compose state, so the session card recomposes as they
     * change. seconds is a plain array and is read only when the session is stored.
     */
    var bpm by mutableStateOf<Int?>(null)
    var side by mutableStateOf<Int?>(null)
    var pushes by mutableIntStateOf(0)
    var eases by mutableIntStateOf(0)
    /**
     * This is null after a reading without heart rate, so the gap's length is never credited to
     * any side.
     */
    private var lastMs: Long? = null

    /** Takes the live heart rate [hr] at [nowMs] (elapsed real time); returns the cue it calls for, if any. */
    fun reading(hr: Int?, nowMs: Long): LiveSessionHaptics.Signal? {
        // The time since the previous reading goes to the side that reading was on. In band at
        // 1000 ms and then a reading at 3500 ms adds 2.5 s to seconds[1].
        val was = side
        val last = lastMs
        if (was != null && last != null) seconds[was] += (nowMs - last) / 1000.0
        // A null reading leaves side unchanged but clears lastMs. The first reading after the gap
        // then adds no time.
        lastMs = if (hr != null) nowMs else null
        bpm = hr
        if (hr == null) return null
        // Both bounds count as in the band: with 114–133, 114 and 133 are both side 1.
        val now = when { hr < floor -> 0; hr > ceiling -> 2; else -> 1 }
        side = now
        // A cue fires only on a change of side. Moving below gives PUSH and moving above gives
        // EASE_OFF, and this includes the first reading and a jump from one side straight to the
        // other. Entering the band gives no cue.
        return when {
            now == was -> null
            now == 0 -> LiveSessionHaptics.Signal.PUSH
            now == 2 -> LiveSessionHaptics.Signal.EASE_OFF
            else -> null
        }
    }
}

/**
 * The pattern gives the short day name, day, short month and 24-hour time in the default locale.
 */
private val sessionTimeFormat = DateTimeFormatter.ofPattern("EEE d MMM · HH:mm")

/**
 * The live session: holds the heart rate of whichever source feeds Live in Zone 2, cues the strap when it leaves
 * the band (while Automations > Haptics > Live session is on), and on End stores the session; the recent ones follow.
 */
@Composable
fun LiveSessionScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    // The realtime heart-rate hold lasts as long as the screen is in composition.
    DisposableEffect(viewModel) {
        viewModel.acquireRealtimeHr()
        releaseRealtimeHrOnDispose(viewModel)
    }
    // The device id and the band are captured once, so switching devices or editing the profile
    // does not affect this screen while it stays open.
    val deviceId = remember { viewModel.activeStrapId }
    val (floor, ceiling) = remember { liveSessionBand(ProfileStore.from(context)) }
    val recent = remember { mutableStateOf<List<LiveSessionRow>>(emptyList()) }
    // Loads up to ten recent sessions for this device, once.
    LaunchedEffect(Unit) { recent.value = viewModel.repo.dao.recentLiveSessions(deviceId, 10) }
    fun start(): LiveSession {
        val app = viewModel.noopApp
        // The source is fixed when the session starts. The ring prefix wins. If the strap is not
        // the active device and any sensor is connected, the source is a sensor. Otherwise it is
        // the strap.
        val source = when {
            viewModel.activeStrapIdFlow.value?.startsWith(OuraSerialIdentity.ID_PREFIX) == true -> "ring"
            !viewModel.ble.activeDeviceIsWhoop && listOf(app.hrStrapSource, app.ftmsSource, app.huamiSource).any { it.connected.value } -> "sensor"
            else -> "strap"
        }
        // Start time is in epoch seconds. The charge at start is today's recovery and may be null.
        return LiveSession(floor, ceiling, System.currentTimeMillis() / 1000, viewModel.today.value?.recovery, source)
    }
    // The session starts as soon as the screen opens, without waiting for Start.
    val session = remember { mutableStateOf<LiveSession?>(start()) }
    val s = session.value
    // Keyed on the session, so a new session restarts collection, and setting it to null cancels
    // the collector. Elapsed real time times the intervals, while the stored times are wall-clock
    // seconds.
    if (s != null) LaunchedEffect(s) {
        viewModel.live.collect { state ->
            val cue = s.reading(state.heartRate, SystemClock.elapsedRealtime()) ?: return@collect
            // The preference is checked at each cue. With haptics off the cue is dropped, and the
            // push and ease counts stay unchanged.
            if (!HapticPrefs.isEnabled(context, "haptics.liveSession")) return@collect
            // The buzz count equals the number of pulses in the cue's pattern.
            viewModel.ble.buzz(LiveSessionHaptics.pulses(cue).size)
            if (cue == LiveSessionHaptics.Signal.PUSH) s.pushes++ else s.eases++
        }
    }
    LazyScreenScaffold(title = "Live session", subtitle = "Zone 2 · $floor–$ceiling bpm") {
        item {
            if (s == null) {
                NoopButton("Start live session", icon = Icons.Filled.MonitorHeart, kind = NoopButtonKind.Primary, fullWidth = true) { session.value = start() }
            } else LiveSessionCard(s) {
                // Clearing the session first cancels the collector. The closing null reading then
                // credits the time since the last reading to its side before the totals are saved.
                session.value = null
                s.reading(null, SystemClock.elapsedRealtime())
                // Saving runs in the view model's scope, so it finishes even if the screen leaves.
                // The seconds are passed in-band, below, above, which is a different order from
                // the array's.
                viewModel.viewModelScope.launch {
                    viewModel.repo.dao.upsertLiveSession(
                        deviceId, s.startTs, System.currentTimeMillis() / 1000, s.chargeAtStart, s.floor.toDouble(), s.ceiling.toDouble(),
                        s.seconds[1], s.seconds[0], s.seconds[2], s.pushes, s.eases, s.hrSource,
                    )
                    // The recent list is reloaded after the save, so the new session appears.
                    recent.value = viewModel.repo.dao.recentLiveSessions(deviceId, 10)
                }
            }
        }
        // The header's count is the number of recent sessions loaded, at most ten.
        if (recent.value.isNotEmpty()) item { SectionHeader(title = "Recent sessions", trailing = "${recent.value.size}") }
        items(recent.value.size) { i -> LiveSessionHistoryRow(recent.value[i]) }
    }
}

/** The running session: the heart rate, where it is against the band, the cues given, and End. */
@Composable
private fun LiveSessionCard(s: LiveSession, onEnd: () -> Unit) {
    // The accent is the zone 2 colour while in the band and the effort colour when below or above.
    // No reading yet means no accent.
    NoopCard(accent = if (s.side == 1) Palette.hrZoneColor(2) else s.side?.let { Palette.effortColor }) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(s.bpm?.let { "$it bpm" } ?: "-- bpm", style = NoopType.title1.copy(fontSize = 44.sp), color = Palette.textPrimary)
            Text(
                when (s.side) { 0 -> "Below the band · push"; 1 -> "In the band"; 2 -> "Above the band · ease off"; else -> "Waiting for heart rate" },
                style = NoopType.footnote, color = Palette.textSecondary,
            )
            Text("Push ${s.pushes} · ease off ${s.eases}", style = NoopType.captionNumber, color = Palette.textSecondary)
            NoopButton("End", kind = NoopButtonKind.Primary, fullWidth = true, onClick = onEnd)
        }
    }
}

/**
 * Shows one stored session: its local start time and band, the time below, in and above the band,
 * the cue counts, the charge at start if stored, and the source.
 */
@Composable
private fun LiveSessionHistoryRow(row: LiveSessionRow) {
    NoopCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                Instant.ofEpochSecond(row.startTs).atZone(ZoneId.systemDefault()).format(sessionTimeFormat) +
                    " · ${row.floorBpm.roundToInt()}–${row.ceilingBpm.roundToInt()} bpm",
                style = NoopType.headline, color = Palette.textPrimary,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
                // Seconds are truncated to whole seconds before formatting.
                StatTile("In band", elapsedClock(row.inBandSec.toLong()), Modifier.weight(1f))
                StatTile("Below", elapsedClock(row.belowSec.toLong()), Modifier.weight(1f))
                StatTile("Above", elapsedClock(row.aboveSec.toLong()), Modifier.weight(1f))
            }
            Text(
                listOfNotNull("Push ${row.pushCount} · ease off ${row.easeCount}", row.chargeAtStart?.let { "Charge ${it.roundToInt()}% at start" }, row.hrSource)
                    .joinToString(" · "),
                style = NoopType.footnote, color = Palette.textSecondary,
            )
        }
    }
}
