/*
 * Starts ECG capture through the BLE layer, then copies the BLE layer's own may-be-running flag
 * into UI state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

class EcgStartCapture(
    private val vm: AppViewModel,
    private val ecgMayBeRunningDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        vm.ble.ecgStartCapture()
        // The flag is read back rather than set to true, so the UI shows what the BLE layer
        // reports.
        ecgMayBeRunningDelegate.value = vm.ble.ecgMayBeRunning
    }
}
