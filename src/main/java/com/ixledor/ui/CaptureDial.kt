package com.ixledor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.HrvAnalyzer
import java.util.Locale

/** How long a snapshot captures R-R intervals. */
internal const val HRV_CAPTURE_MS = 60_000L

/** True while a capture started [elapsedMs] ago still takes beats. */
internal fun captureWindowOpen(elapsedMs: Long): Boolean = elapsedMs in 0..HRV_CAPTURE_MS

/** How much of the capture is done: nothing before it starts, all of it once done. */
internal fun captureFraction(phase: HrvPhase, secondsRemaining: Int): Double = when (phase) {
    HrvPhase.Idle -> 0.0
    HrvPhase.Capturing -> (60 - secondsRemaining).coerceIn(0, 60) / 60.0
    HrvPhase.Done -> 1.0
}

/** The dial's number: the running RMSSD while capturing, the result once done. */
internal fun dialValue(phase: HrvPhase, runningRmssd: Double?, result: HrvAnalyzer.HrvResult?): String {
    val v = when (phase) {
        HrvPhase.Idle -> null
        HrvPhase.Capturing -> runningRmssd
        HrvPhase.Done -> result?.rmssd
    }
    return v?.let { String.format(Locale.US, "%.0f", it) } ?: "—"
}

/** What to do next, or what the reading says. */
internal fun instruction(phase: HrvPhase, bonded: Boolean, result: HrvAnalyzer.HrvResult?): String = when {
    phase == HrvPhase.Capturing -> "Sit still and breathe normally."
    phase == HrvPhase.Done && result != null -> "RMSSD ${String.format(Locale.US, "%.0f", result.rmssd)} ms from ${result.beats} beats. Saved to today."
    phase == HrvPhase.Done -> "Too few clean beats for a reading. Try again, keeping still."
    !bonded -> "Connect your strap to take a snapshot."
    else -> "Take a 60-second HRV reading from your strap's beat-to-beat intervals."
}

/** The snapshot's ring: progress of the capture, the RMSSD and a line under it. */
@Composable
fun CaptureDial(progress: Double, value: String, unit: String, subLabel: String?) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        BevelGauge(progress, emptyList(), Palette.restBright, value, unit, 200.dp, 14.dp)
        if (subLabel != null) Text(subLabel, style = NoopType.footnote, color = Palette.textSecondary, modifier = Modifier.padding(top = 6.dp))
    }
}
