/*
 * Renders the panel for a workout in progress: a header with the sport, a paused badge and the
 * elapsed clock, then heart-rate and effort tiles, optional distance and pace tiles, and pause and
 * end buttons. Values come from the passed ActiveWorkout snapshot, the live bpm State and the
 * caller's unit settings. Pausing calls the view model directly. Ending only sets the caller-owned
 * confirmingEnd flag, so the caller decides what happens next.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * elapsedS is supplied by the caller and not computed from the workout here, so the clock shows
 * whatever value the caller last passed in.
 */
@Composable
internal fun WorkoutContent(workout: AppViewModel.ActiveWorkout, elapsedS: Long, effortScale: EffortScale, bpm: State<Int?>, unitSystem: UnitSystem, confirmingEnd: MutableState<Boolean>, viewModel: AppViewModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Sport line + paused badge + elapsed timer
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = uiString(R.string.l10n_live_screen_w_sport_name_uppercase_e59bc678, workout.sport.name.uppercase()), style = NoopType.overline, color = Palette.statusCritical)
            // A non-null pausedAtMs is the only paused signal used in this panel, and the same
            // test picks the Resume label on the toggle button below.
            if (workout.pausedAtMs != null) {
                Spacer(Modifier.width(Metrics.space8))
                Text(uiString(R.string.workout_action_paused), style = NoopType.overline, color = Palette.textSecondary)
            }
            // The weighted spacer takes all leftover width, which pushes the elapsed clock to the
            // right edge of the row.
            Spacer(Modifier.weight(1f))
            Text(
                text = elapsedClock(elapsedS),
                style = NoopType.number(22f),
                color = Palette.textPrimary,
            )
        }

        // Live stats as StatTiles. The HR tile switches to the rose accent
        // once a heart-rate reading is available.
        Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap), verticalAlignment = Alignment.Top) {
            // Only null shows a dash in neutral text, so a reading of 0 still appears as a number
            // in rose.
            StatTile(uiString(R.string.l10n_live_screen_hr_f187928f), bpm.value?.toString() ?: "—", Modifier.weight(1f), valueColor = if (bpm.value == null) Palette.textPrimary else Palette.metricRose)
            // Here, and for peak, a value of 0 counts as no data yet and shows a dash, unlike the
            // live tile.
            StatTile(uiString(R.string.l10n_live_screen_avg_cdc93143), if (workout.avgHr > 0) "${workout.avgHr}" else "—", Modifier.weight(1f))
            StatTile(uiString(R.string.l10n_live_screen_peak_c83dbbd3), if (workout.peakHr > 0) "${workout.peakHr}" else "—", Modifier.weight(1f))
            StatTile(
                uiString(R.string.l10n_live_screen_effort_8c974bc6),
                UnitFormatter.effortDisplay(workout.liveStrain, effortScale),
                Modifier.weight(1f),
                valueColor = Palette.strainColor(workout.liveStrain),
            )
        }

        // Distance + pace, only when GPS is on.
        if (workout.gpsEnabled) {
            Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap), verticalAlignment = Alignment.Top) {
                StatTile(uiString(R.string.l10n_live_screen_distance_42320809), liveDistance(workout.distanceM, unitSystem), Modifier.weight(1f))
                // Pace is nullable on its own and falls back to a dash, while distance is always
                // formatted and shown.
                StatTile(
                    uiString(R.string.l10n_live_screen_pace_7a9a6226),
                    workout.paceSecPerKm?.let { livePace(it, unitSystem) } ?: "—",
                    Modifier.weight(1f),
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Metrics.gap),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1f so they split the row evenly, and maxLines keeps each
            // label on one line.
            Button(onClick = { viewModel.togglePause() }, modifier = Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp)) {
                Text(uiString(if (workout.pausedAtMs != null) R.string.workout_action_resume else R.string.workout_action_pause), maxLines = 1)
            }
            Button(
                onClick = { confirmingEnd.value = true },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Palette.statusCritical, contentColor = Palette.surfaceBase),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
            ) { Text(uiString(R.string.workout_action_end_workout), maxLines = 1) }
        }
    }
}
