package com.ixledor.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixledor.analytics.HrvAnalyzer
import com.ixledor.data.DailyMetric
import java.time.LocalDate
import kotlin.time.TimeSource
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.map

/** A 60-second HRV snapshot from the strap's live R-R intervals; the result is kept as today's HRV. */
@Composable
fun HrvSnapshotScreen(viewModel: AppViewModel, onClose: () -> Unit, sensorActive: Boolean = false) {
    val live by viewModel.live.collectAsStateWithLifecycle()
    // A bonded strap or a connected heart-rate sensor gives the beats.
    val bonded = live.bonded || sensorActive
    val captureBuffer = remember { mutableStateOf<List<Int>>(emptyList()) }
    val phase = remember { mutableStateOf(HrvPhase.Idle) }
    val captureStart = remember { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    val secondsRemaining = remember { mutableIntStateOf(60) }
    val runningRmssd = remember { mutableStateOf<Double?>(null) }
    val result = remember { mutableStateOf<HrvAnalyzer.HrvResult?>(null) }
    val saved = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        viewModel.live.map { it.rr }.collect(CaptureCollector(captureBuffer, phase, captureStart, runningRmssd))
    }
    LaunchedEffect(phase.value) {
        while (phase.value == HrvPhase.Capturing) {
            val elapsed = captureStart.value?.elapsedNow()?.inWholeMilliseconds ?: 0L
            secondsRemaining.intValue = ((HRV_CAPTURE_MS - elapsed + 999) / 1000).toInt().coerceAtLeast(0)
            if (!captureWindowOpen(elapsed)) {
                val clean = HrvAnalyzer.cleanRR(captureBuffer.value.map { it.toDouble() })
                result.value = if (clean.size >= 2) HrvAnalyzer.HrvResult(HrvAnalyzer.rmssdRaw(clean), clean.size) else null
                phase.value = HrvPhase.Done
                result.value?.let { r ->
                    withContext(NonCancellable) {
                        viewModel.saveHrvSnapshot(r.rmssd)
                        saved.value = true
                    }
                }
                break
            }
            delay(250)
        }
    }
    val startStop = HrvSnapshotScreenStartStop(bonded, captureBuffer, phase, captureStart, secondsRemaining, runningRmssd, result, saved)
    LazyScreenScaffold(title = "HRV snapshot", subtitle = "60 seconds, sitting still.") {
        item { with(HrvStatusRowContent(bonded, onClose, phase)) { invoke() } }
        item { HrvSnapshotScreenItem(bonded, captureBuffer, phase, secondsRemaining, runningRmssd, result)(this) }
        item {
            NoopButton(
                if (phase.value == HrvPhase.Capturing) "Stop" else "Start snapshot",
                kind = NoopButtonKind.Primary, enabled = bonded || phase.value == HrvPhase.Capturing,
                modifier = Modifier.fillMaxWidth(), action = startStop,
            )
        }
    }
}

/** Keeps [rmssd] as today's HRV on the row of the device the day belongs to (its owner, else the active device). */
internal suspend fun AppViewModel.saveHrvSnapshot(rmssd: Double) {
    val day = LocalDate.now().toString()
    val id = repo.dao.dayOwnerships().find { it.day == day }?.deviceId ?: todayDeviceId(this)
    val row = repo.dao.dailyMetricsRange(id, day, day).firstOrNull() ?: DailyMetric(id, day)
    repo.dao.upsertDailyMetrics(listOf(row.copy(avgHrv = rmssd)))
}
