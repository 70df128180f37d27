/*
 * Renders the Live list's workout item as a Compose UI that switches on whether an active workout
 * is passed in. In the active branch, local state holds a one-second clock and an end-confirmation
 * flag, and both feed the active-workout card and the confirmation dialog. Ending goes through the
 * dialog's confirm callback to the view model. In the idle branch, the start actions, the
 * HRV-snapshot action and a summary line built from the last saved row are shown.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.data.WorkoutRow
import kotlinx.coroutines.delay

/**
 * The workout item of the Live list. While a workout is active it shows the elapsed-time
 * card and the end-workout confirmation; otherwise it shows the start buttons, a summary
 * of the last saved workout and the HRV-snapshot entry.
 */
@Composable
internal fun LiveScreenWorkoutItem(
    activeWorkout: AppViewModel.ActiveWorkout?,
    bpm: Int,
    unitSystem: UnitSystem,
    effortScale: EffortScale,
    lastWorkout: WorkoutRow?,
    viewModel: AppViewModel,
    onShowSportPicker: () -> Unit,
    onShowHrvSnapshot: () -> Unit,
    activeConnection: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        val w = activeWorkout
        if (w != null) {
            // Reset the confirmation whenever a different workout starts.
            var confirmingEnd by remember(w.startMs) { mutableStateOf(false) }
            // Not keyed, so this value survives a change of workout while this branch stays
            // composed; the restarted ticker below overwrites it at once.
            var nowMs by remember { mutableStateOf(System.currentTimeMillis()) }
            // Elapsed-time ticker, advancing once per second.
            LaunchedEffect(w.startMs) {
                // The loop never exits on its own. Compose cancels it when startMs changes or when
                // the workout becomes null and this branch leaves composition.
                while (true) {
                    nowMs = System.currentTimeMillis()
                    delay(1_000)
                }
            }
            // Recomputed on each recomposition, which the ticker triggers about once a second by
            // writing nowMs.
            val elapsedS = ActiveWorkoutClock.activeElapsedSeconds(
                w.startMs,
                w.pausedAtMs,
                w.pausedDurationMs,
                nowMs,
            )

            NoopCard(borderColor = Palette.effortColor) {
                // The card only raises the confirmation flag; ending itself happens solely in the
                // dialog's confirm callback below.
                ActiveWorkoutCard(
                    workout = w,
                    elapsedS = elapsedS,
                    bpm = bpm,
                    effortScale = effortScale,
                    unitSystem = unitSystem,
                    viewModel = viewModel,
                    onRequestEnd = { confirmingEnd = true },
                )
            }

            if (confirmingEnd) {
                EndWorkoutConfirmationDialog(
                    {
                        // Clearing the flag first closes the dialog whether or not endWorkout
                        // removes the active workout.
                        confirmingEnd = false
                        viewModel.endWorkout()
                    },
                    { confirmingEnd = false },
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Metrics.gap),
            ) {
                // Both start buttons and the HRV button are disabled while activeConnection is
                // false. Each start button takes weight 1f, so the two split the row evenly.
                Button(
                    onClick = onShowSportPicker,
                    modifier = Modifier.weight(1f),
                    enabled = activeConnection,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Palette.accent,
                        contentColor = Palette.surfaceBase,
                    ),
                    contentPadding = PaddingValues(10.dp, 8.dp),
                ) { Text(uiString(R.string.live_start_workout)) }
                OutlinedButton(
                    onClick = { viewModel.quickStartWorkout() },
                    modifier = Modifier.weight(1f),
                    enabled = activeConnection,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.accent),
                    contentPadding = PaddingValues(10.dp, 8.dp),
                ) { Text(uiString(R.string.live_quick_start)) }
            }

            // Summary of the most recently saved workout.
            lastWorkout?.let { row ->
                val mins = ((row.durationS ?: 0.0) / 60).toInt()
                // Only fields that are present are kept, and the minutes entry is always there.
                // Minutes are truncated, so 150.0 s gives "2 min", and a null duration gives "0
                // min". For example, a row with no distance or strain yields "2 min · 140 avg bpm"
                // once joined below.
                val parts = listOfNotNull(
                    "$mins min",
                    row.distanceM?.let { liveDistance(it, unitSystem) },
                    row.avgHr?.let { "$it avg bpm" },
                    row.strain?.let { "strain " + UnitFormatter.effortDisplay(it, effortScale) },
                )
                Text(
                    uiString(R.string.live_workout_saved_summary, WorkoutEditing.sportLabel(row), parts.joinToString(" \u00b7 ")),
                    color = Palette.textSecondary,
                    style = NoopType.footnote,
                )
                // The route drawing appears only when the saved row carries a polyline; otherwise
                // the summary ends at the text line.
                row.routePolyline?.let {
                    RouteCanvas(it, Modifier.padding(top = 8.dp))
                }
            }

            // This is the only full-width control in the idle branch, and it uses the restBright
            // colour rather than the accent.
            OutlinedButton(
                onClick = onShowHrvSnapshot,
                modifier = Modifier.fillMaxWidth(),
                enabled = activeConnection,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.restBright),
                contentPadding = PaddingValues(10.dp, 8.dp),
            ) { Text(uiString(R.string.live_hrv_snapshot)) }
        }
    }
}
