package com.ixledor.ui

// Opens the ECG raw data gate on the BLE connection.
internal class EcgRawDataGateAction(
    private val vm: AppViewModel
) : (() -> Unit) {
    override fun invoke() {
        // This only opens the gate; nothing in this action sets it back to false.
        vm.ble.ecgRawDataGate = true
    }
}
