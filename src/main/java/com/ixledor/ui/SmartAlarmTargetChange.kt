/*
 * Forwards a chosen target time in minutes to the view model unchanged.
 */
package com.ixledor.ui

internal class SmartAlarmTargetChange(
    private val vm: com.ixledor.ui.AppViewModel,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        vm.setPhoneAlarmTargetMinutes(minutes)
    }
}
