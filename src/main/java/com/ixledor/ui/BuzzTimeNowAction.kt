/*
 * Each call reads the 24-hour clock preference fresh and passes it to vm.ble.buzzTimeNow.
 */
package com.ixledor.ui

import android.content.Context

internal class BuzzTimeNowAction(
    private val vm: AppViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val ble = vm.ble
        val use24 = ClockPrefs.uses24Hour(context)
        ble.buzzTimeNow(use24)
    }
}
