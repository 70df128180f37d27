/*
 * Stops ECG capture through the BLE layer, then refreshes UI state from the BLE layer's
 * may-be-running flag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

class EcgStopCapture(
    private val vm: AppViewModel,
    private val ecgMayBeRunningDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        vm.ble.ecgStopCapture()
        // The flag is read back rather than set to false, so the UI shows what the BLE layer
        // reports.
        ecgMayBeRunningDelegate.value = vm.ble.ecgMayBeRunning
    }
}
