/*
 * Turns a tapped weekday into a new weekday set, built from the current state, and saves it
 * through the view model.
 */
package com.ixledor.ui

import androidx.compose.runtime.State

internal class SmartAlarmWeekdayToggle(
    private val vm: com.ixledor.ui.AppViewModel,
    private val phoneAlarmWeekdays: State<Set<Int>>,
) : (Int) -> Unit {
    override fun invoke(dow: Int) {
        vm.setPhoneAlarmWeekdays(toggledSmartAlarmWeekday(dow, phoneAlarmWeekdays.value))
    }
}
