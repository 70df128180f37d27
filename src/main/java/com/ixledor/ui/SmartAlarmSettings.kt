/*
 * Composes the smart-alarm section of a settings screen from state values passed in by the caller.
 * Each control's change handler comes from a helper factory that takes the view model, so the
 * composable only reads state and wires callbacks. The mutable canSchedule state goes to both the
 * enable toggle's handler and the warning's tap handler. Everything except the two toggles appears
 * only while the alarm is enabled.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * Smart-alarm configuration rows: the enable toggle, a tappable permission
 * warning when alarms can't be scheduled, the earliest wake time, the window
 * length, the weekday and per-day override pickers, and the strap buzz toggle.
 * When no strap is bonded, the buzz toggle's description asks to connect one.
 */
@Composable
internal fun SmartAlarmSettings(
    strapName: String,
    bonded: Boolean,
    enabled: State<Boolean>,
    vm: AppViewModel,
    context: Context,
    canSchedule: MutableState<Boolean>,
    targetMinutes: State<Int>,
    windowMinutes: State<Int>,
    phoneAlarmWeekdays: State<Set<Int>>,
    phoneAlarmDayOverrides: State<Map<Int, Int>>,
    buzzWhoop4: State<Boolean>,
) {
    // The change handler is built by scheduleToggle from the view model, the context and the
    // canSchedule state.
    ToggleRowLocal(
        uiString(R.string.l10n_smart_alarm_screen_wake_me_with_a_smart_alarm_bbbd082d),
        "A guaranteed OS alarm is set for the end of your window; the strap stream can move it earlier if you're sleeping lightly.",
        enabled.value, scheduleToggle(vm, context, canSchedule),
    )
    // The warning needs both conditions. With enabled true and canSchedule false it shows. If the
    // alarm is disabled, it stays hidden even without permission.
    if (enabled.value && !canSchedule.value) {
        RowDividerLocal()
        // The text spans the full width, so a tap anywhere on the row runs the handler from
        // requestSchedulePermission, which gets the same canSchedule state.
        Text(
            uiString(R.string.l10n_smart_alarm_screen_noop_doesn_t_have_permission_to_5b67cef0),
            color = Palette.statusWarning, style = NoopType.footnote,
            modifier = Modifier.fillMaxWidth().clickable(onClick = requestSchedulePermission(context, vm, canSchedule)),
        )
    }
    // While the alarm is off, the section shrinks to just the two toggles.
    if (enabled.value) {
        RowDividerLocal()
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The 1f weight gives the label column all width left over, which keeps the chip at
            // the row's end after the 16dp spacer.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                Text(uiString(R.string.l10n_smart_alarm_screen_wake_me_no_earlier_than_67411622), color = Palette.textPrimary, style = NoopType.body)
                Text(uiString(R.string.l10n_smart_alarm_screen_the_earliest_noop_will_wake_you_b641a2d4), color = Palette.textTertiary, style = NoopType.footnote)
            }
            Spacer(Modifier.width(16.dp))
            TimeChip(targetMinutes.value, "Earliest wake time", earliestWakeTimeChanged(vm))
        }
        RowDividerLocal()
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                Text(uiString(R.string.l10n_smart_alarm_screen_window_length_46179fcb), color = Palette.textPrimary, style = NoopType.body)
                Text(uiString(R.string.l10n_smart_alarm_screen_the_guaranteed_alarm_fires_this_long_b0c51052), color = Palette.textTertiary, style = NoopType.footnote)
            }
            Spacer(Modifier.width(16.dp))
            // The stepper shows the current window in minutes and reports changes through
            // windowMinutesChanged.
            WindowStepper(windowMinutes.value, windowMinutesChanged(vm))
        }
        RowDividerLocal()
        // The weekday callback is built from the weekdays state as well as the view model.
        AlarmWeekdayPicker(
            days = phoneAlarmWeekdays.value,
            onDaysChanged = phoneAlarmWeekdaysChanged(vm, phoneAlarmWeekdays),
        )
        RowDividerLocal()
        // It reads the same weekday set as the picker above, so both show one selection in each
        // composition.
        AlarmDayOverridePicker(
            globalTargetMinutes = targetMinutes.value,
            activeDays = phoneAlarmWeekdays.value,
            overrides = phoneAlarmDayOverrides.value,
            onOverrideChanged = dayOverrideChanged(vm),
        )
    }
    // The buzz toggle sits outside the enabled block, so it shows even when the smart alarm is
    // off.
    RowDividerLocal()
    // Only the description depends on bonded. The toggle's value and handler are passed the same
    // way whether a strap is bonded or not.
    ToggleRowLocal(
        uiString(R.string.l10n_smart_alarm_screen_buzz_strapname_813772f4, strapName),
        if (bonded) "Also arms your $strapName to buzz at your earliest wake time, so the strap wakes you first and the phone alarm is the guaranteed backup."
        else "Connect your strap to use this. It arms the strap to buzz at your earliest wake time as a gentler first wake-up.",
        buzzWhoop4.value, buzzWhoop4Changed(vm),
    )
}
