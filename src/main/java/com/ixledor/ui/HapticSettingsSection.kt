/*
 * Builds the haptics settings group with four toggle rows. Each row is bound to a MutableState
 * that the caller owns and is saved through HapticPrefs under its own key. Each toggle updates the
 * state first, so the switch redraws, and then writes the preference.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.R

@Composable
internal fun HapticSettingsSection(
    ctx: Context,
    breathingHaptic: MutableState<Boolean>, workoutHaptic: MutableState<Boolean>,
    intervalsHaptic: MutableState<Boolean>, liveSessionHaptic: MutableState<Boolean>,
) {
    SettingsSection(
        icon = Icons.Filled.Vibration,
        title = uiString(R.string.haptics_section_title),
        helpBody = "Choose which in-session cues buzz your wrist during a breathing session, timer, or workout.",
        startInAdvanced = breathingHaptic.value || intervalsHaptic.value
                || liveSessionHaptic.value || workoutHaptic.value,
    ) {
        ToggleRow(uiString(R.string.haptics_breathing_label),
            "Buzz each inhale and exhale during a breathing or resonance session.",
            breathingHaptic.value) {
            // Each row writes the same value to the state and to the preference. Every key string
            // stays distinct per cue, so the rows never overwrite each other.
            breathingHaptic.value = it; HapticPrefs.setEnabled(ctx, "haptics.breathing", it) }
        RowDivider()
        ToggleRow(uiString(R.string.haptics_intervals_label),
            "Buzz on each interval change.",
            intervalsHaptic.value) {
            intervalsHaptic.value = it; HapticPrefs.setEnabled(ctx, "haptics.intervals", it) }
        RowDivider()
        ToggleRow(uiString(R.string.haptics_live_session_label),
            "Coaching buzzes during a live workout session.",
            liveSessionHaptic.value) {
            liveSessionHaptic.value = it; HapticPrefs.setEnabled(ctx, "haptics.liveSession", it) }
        RowDivider()
        ToggleRow(uiString(R.string.haptics_workout_label),
            "A buzz confirms a workout starting and saving.",
            workoutHaptic.value) {
            // The key here follows the same "haptics." prefix pattern as the three rows above.
            workoutHaptic.value = it; HapticPrefs.setEnabled(ctx, "haptics.workout", it) }
    }
}
