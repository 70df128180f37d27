/*
 * Forwards a new window length in minutes to the view model unchanged.
 */
package com.ixledor.ui

internal class SmartAlarmWindowChange(
    private val vm: com.ixledor.ui.AppViewModel,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        vm.setPhoneAlarmWindowMinutes(minutes)
    }
}
