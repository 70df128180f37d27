/*
 * Forwards a weekday key and its optional minutes, null included, to the view model's day-override
 * setter.
 */
package com.ixledor.ui

internal class SmartAlarmDayOverrideChange(
    private val vm: com.ixledor.ui.AppViewModel,
) : (Int, Int?) -> Unit {
    override fun invoke(dow: Int, minutes: Int?) {
        vm.setPhoneAlarmDayOverride(dow, minutes)
    }
}
