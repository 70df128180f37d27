/*
 * Click callback that asks the BLE layer to turn deep-data mode off.
 */
package com.ixledor.ui

class DisableWhoop5DeepData(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.ble.disableWhoop5DeepData()
    }
}
