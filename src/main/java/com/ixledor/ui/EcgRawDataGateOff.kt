/*
 * Click callback that only closes the BLE layer's raw ECG data gate and never reopens it.
 */
package com.ixledor.ui

class EcgRawDataGateOff(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() {
        vm.ble.ecgRawDataGate = false
    }
}
