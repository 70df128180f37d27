/*
 * Opens the exact-alarm access request, then copies the view model's current permission answer
 * into the shared flag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SmartAlarmRequestAccess(
    private val context: android.content.Context,
    private val vm: com.ixledor.ui.AppViewModel,
    private val canSchedule: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestExactAlarmAccess(context)
        canSchedule.value = vm.canScheduleExactAlarms()
    }
}
