/*
 * Builds settings cards whose switches are seeded from stored preferences or view-model flows and
 * held in remembered state. Each row gets a toggle object handed that state, and the toggle object
 * handles the change. The streak card loads trend days on the IO dispatcher and reduces them with
 * StreakCalculator against today's date. The cycle rows show flow values but give their toggles
 * separate remembered copies.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import com.ixledor.analytics.StreakCalculator
import java.time.LocalDate

/** Settings' Features card: the switches whose features read them (Today's cards, the live workout, live sessions). */
@Composable
internal fun SettingsFeaturesCard(context: Context) {
    // Each flag is read from preferences once, on first composition. The row shows the remembered
    // value, so a switch only moves if its toggle updates that state, and a change made elsewhere
    // appears only after the card is composed again.
    val hydration = remember { mutableStateOf(NoopPrefs.hydrationTracking(context)) }
    val journalReminder = remember { mutableStateOf(NoopPrefs.journalReminderEnabled(context)) }
    val keepScreenOn = remember { mutableStateOf(NoopPrefs.workoutKeepScreenOn(context)) }
    val liveSessions = remember { mutableStateOf(LiveSessionPrefs.isEnabled(context)) }
    SettingsCard(Icons.Filled.ToggleOn, "Features") {
        SettingsToggleRow("Hydration tracking", "The hydration card on Today.", hydration.value, HydrationTrackingToggle(context, hydration))
        SettingsToggleRow("Journal reminder", "Asks on Today for the day's journal.", journalReminder.value, JournalReminderToggle(context, journalReminder))
        SettingsToggleRow("Keep screen on during workouts", null, keepScreenOn.value, WorkoutKeepScreenOnToggle(context, keepScreenOn))
        SettingsToggleRow("Live sessions (beta)", "The live-session card on Today.", liveSessions.value, LiveSessionsBetaToggle(context, liveSessions))
    }
}

/** The day streak: days in a row with data, and the longest run. */
@Composable
internal fun SettingsStreakCard(vm: AppViewModel) {
    // Starts at zero and reruns when vm changes. A failing trendsDays call becomes an empty day
    // list, so an error shows as no data instead of being thrown. Only each row's day is passed
    // on, with today's date.
    val streaks = produceState(StreakCalculator.Streaks(0, 0), vm) {
        value = StreakCalculator.of(kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { runCatching { vm.trendsDays() }.getOrDefault(emptyList()) }.map { it.day }, LocalDate.now())
    }
    NoopCard { StreakCardContent(streaks)() }
}

/** Automations' workout detection switch; the workout list keeps detected workouts only while it is on. */
@Composable
internal fun LazyItemScope.AutoDetectWorkoutsItem(context: Context) {
    // Read once on first composition, like the Features card's switches.
    val on = remember { mutableStateOf(NoopPrefs.autoDetectWorkouts(context)) }
    SettingsCard(Icons.Filled.DirectionsRun, "Workout detection") {
        SettingsToggleRow("Detect workouts", "Adds workouts found in the strap's heart rate.", on.value, AutoDetectWorkoutsToggle(context, on))
    }
}

/** The Profile card's cycle rows: tracking on or off, and cycle awareness shown or hidden on Today. */
@Composable
internal fun CycleSwitchesContent(vm: AppViewModel) {
    val tracking = vm.cycleTrackingEnabled.collectAsState()
    val hidden = vm.cycleAwarenessHidden.collectAsState()
    // These copies take the flows' values only on first composition and do not follow later
    // emissions; the rows themselves display the collected flow values.
    val trackingState: MutableState<Boolean> = remember { mutableStateOf(tracking.value) }
    val hiddenState: MutableState<Boolean> = remember { mutableStateOf(hidden.value) }
    SettingsToggleRow(uiString(com.ixledor.R.string.cycle_home_title), uiString(com.ixledor.R.string.cycle_home_private), tracking.value, CycleTrackingToggle(vm, trackingState))
    // The stored flag means hidden, so the switch shows its inverse: on while the cycle card is
    // shown. Its toggle also receives the tracking copy.
    SettingsToggleRow("Cycle awareness", "The cycle card on Today.", !hidden.value, CycleAwarenessToggle(vm, hiddenState, trackingState))
}
