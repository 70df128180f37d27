/*
 * Handles the alarm enable switch: turning it on without exact-alarm permission opens the access
 * request instead of enabling, otherwise the view model applies the change and its result decides
 * whether to open settings.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SmartAlarmEnableToggle(
    private val vm: com.ixledor.ui.AppViewModel,
    private val context: android.content.Context,
    private val canSchedule: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(want: Boolean) {
        if (want && !vm.canScheduleExactAlarms()) {
            requestExactAlarmAccess(context)
            // Refreshes the shared flag with whatever the view model reports right after the
            // request.
            canSchedule.value = vm.canScheduleExactAlarms()
        } else {
            val granted = vm.setPhoneAlarmEnabled(want)
            canSchedule.value = vm.canScheduleExactAlarms()
            // Send the user to the exact-alarm settings when the change failed.
            if (!granted) requestExactAlarmAccess(context)
        }
    }
}
