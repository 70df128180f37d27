/*
 * Builds the Automations settings list. It collects the view model's toggles as Compose State and
 * derives the zone-5 heart rate from the stored profile. It then hands these to per-section item
 * objects laid out in a lazy list. The haptic cue, inactivity and stress-check-in switches are
 * read from their own preference stores into remembered state. Each change is routed through a
 * callback object that updates the shown value.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlin.math.roundToInt

/** Automations: the strap's double tap, haptic coaching, battery alerts, the illness early warning and the in-session cues. */
@Composable
internal fun AutomationsScreen(viewModel: AppViewModel) {
    val zoneCoaching = viewModel.zoneCoaching.collectAsState()
    val zoneCoachRecovery = viewModel.zoneCoachRecovery.collectAsState()
    val batteryAlerts = viewModel.batteryAlertsEnabled.collectAsState()
    val predictiveBatteryAlerts = viewModel.predictiveBatteryAlertsEnabled.collectAsState()
    val illnessWatch = viewModel._illnessWatchEnabled.collectAsState()
    val doubleTapAction = viewModel.doubleTapAction.collectAsState()
    val live = viewModel.live.collectAsState()
    val profile = remember { ProfileStore.from(viewModel.appContext) }
    // Zone 5 starts at the custom zones' fifth bound, else at 90 % of max HR.
    val zone5Bpm = profile.hrZoneThresholds?.getOrNull(4)?.takeIf { profile.hasCustomHrZones }
        ?: (profile.hrMax * 0.9).roundToInt()
    // Example: without custom zones and with hrMax 185, 185 × 0.9 = 166.5 rounds to 167. Custom
    // zones with fewer than five bounds also fall back to this formula.
    val haptics = AutomationsScreenHapticCoachingItem(zoneCoaching, zone5Bpm, viewModel, zoneCoachRecovery)
    val battery = AutomationsBatteryItem(batteryAlerts, viewModel, predictiveBatteryAlerts)
    val illness = AutomationsIllnessWatchItem(illnessWatch, viewModel)
    LazyScreenScaffold("Automations", "What NOOP does for you on its own.") {
        item { AutomationsDoubleTapItem(doubleTapAction, viewModel, live) }
        item { haptics(this) }
        item { with(battery) { invoke() } }
        item { with(illness) { invoke() } }
        item {
            val ctx = LocalContext.current
            // These remember calls have no key, so the stored flags are read when the item enters
            // composition and are not re-read while it stays there.
            val breathing = remember { mutableStateOf(HapticPrefs.isEnabled(ctx, "haptics.breathing")) }
            val workout = remember { mutableStateOf(HapticPrefs.isEnabled(ctx, "haptics.workout")) }
            val intervals = remember { mutableStateOf(HapticPrefs.isEnabled(ctx, "haptics.intervals")) }
            val liveSession = remember { mutableStateOf(HapticPrefs.isEnabled(ctx, "haptics.liveSession")) }
            HapticSettingsSection(ctx, breathing, workout, intervals, liveSession)
        }
        item { AutoDetectWorkoutsItem(LocalContext.current) }
    }
}

/** Zone coaching, then the sit-still nudge and the stress check-in, each stored as it changes. */
@Composable
internal fun AutomationsScreenHapticCoachingContent(
    zone5Bpm: Int,
    zoneCoaching: State<Boolean>,
    viewModel: AppViewModel,
    zoneCoachRecovery: State<Boolean>,
) {
    val ctx = LocalContext.current
    AutomationsZoneCoaching(zone5Bpm, zoneCoaching, viewModel, zoneCoachRecovery)
    // Stored values are read once; without a stored value, the nudge starts off with a 60-minute
    // threshold.
    val inactivity = remember { mutableStateOf(InactivityPrefs.getBool(ctx, "inactivity.enabled", false)) }
    val threshold = remember { mutableStateOf(InactivityPrefs.getInt(ctx, "inactivity.thresholdMinutes", 60)) }
    val checkIn = remember { mutableStateOf(BiofeedbackPrefs.checkInEnabled(ctx)) }
    val autoNudge = remember { mutableStateOf(BiofeedbackPrefs.autoNudge(ctx)) }
    RowDivider()
    ToggleRow(
        "Inactivity nudge", "A buzz after ${threshold.value} minutes without moving.",
        inactivity.value, InactivityEnabledChanged(ctx, inactivity),
    )
    // The extra rows and their remembered state exist only while the nudge is on. Turning it off
    // and on again re-reads them from the stored preferences.
    if (inactivity.value) {
        val reNudge = remember { mutableStateOf(InactivityPrefs.getInt(ctx, "inactivity.reNudgeMinutes", 30)) }
        val activeHours = remember { mutableStateOf(InactivityPrefs.getBool(ctx, "inactivity.activeHoursEnabled", true)) }
        // Defaults are given in minutes after midnight: 9 * 60 = 540 is 9:00 and 17 * 60 = 1020 is
        // 17:00.
        val activeStart = remember { mutableStateOf(InactivityPrefs.getInt(ctx, "inactivity.activeStartMinutes", 9 * 60)) }
        val activeEnd = remember { mutableStateOf(InactivityPrefs.getInt(ctx, "inactivity.activeEndMinutes", 17 * 60)) }
        val buzzLoops = remember { mutableStateOf(InactivityPrefs.getInt(ctx, "inactivity.buzzLoops", 2)) }
        SettingsFormRow("Nudge after") {
            WindowStepper(threshold.value, InactivityThresholdChanged(ctx, threshold))
        }
        SettingsFormRow("Again after") { WindowStepper(reNudge.value, InactivityReNudgeChanged(ctx, reNudge)) }
        val buzzesChanged = InactivityBuzzLoopsChanged(ctx, buzzLoops)
        SettingsFormRow("Buzzes", trailing = {
            StepperField("${buzzLoops.value}", "Buzzes per nudge", enabled = true,
                onDown = { buzzesChanged((buzzLoops.value - 1).coerceAtLeast(1)) }, onUp = { buzzesChanged((buzzLoops.value + 1).coerceAtMost(10)) })
        })
        ToggleRow("Only in active hours", "From ${minuteLabel(activeStart.value)} to ${minuteLabel(activeEnd.value)}.",
            activeHours.value, InactivityActiveHoursChanged(ctx, activeHours))
        if (activeHours.value) {
            SettingsFormRow("From", trailing = { TimeChip(activeStart.value, "Active hours start", InactivityActiveStartChanged(ctx, activeStart)) })
            SettingsFormRow("To", trailing = { TimeChip(activeEnd.value, "Active hours end", InactivityActiveEndChanged(ctx, activeEnd)) })
        }
    }
    RowDivider()
    ToggleRow("Stress check-in", "Asks how you feel when stress climbs.", checkIn.value, StressCheckInToggle(ctx, checkIn, autoNudge))
    // The breathing-nudge switch appears only while the stress check-in is on.
    if (checkIn.value) {
        ToggleRow("Breathing nudge", "A buzz to start a breathing session on a stress rise.", autoNudge.value, StressAutoNudgeToggle(ctx, autoNudge))
    }
}

/**
 * Formats minutes after midnight as hour:minutes, padding only the minutes. For example, 540 gives
 * "9:00" and 1005 gives "16:45".
 */
private fun minuteLabel(m: Int) = "${m / 60}:${"%02d".format(m % 60)}"

/** The illness early warning's switch. */
@Composable
internal fun IllnessWatchDetail(illnessWatch: State<Boolean>, viewModel: AppViewModel) {
    // Keyed on the collected value, the local copy resets whenever the view model emits a new
    // flag, while the toggle callback can update it immediately in between.
    val shown = remember(illnessWatch.value) { mutableStateOf(illnessWatch.value) }
    ToggleRow(
        "Watch for early signs", "Notifies you when several signals drift from your baseline together.",
        shown.value, IllnessWatchToggle(viewModel, shown),
    )
}
