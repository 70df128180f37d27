/*
 * Wraps vm.ble.setEcgRawDataGate(false) as a no-argument callback.
 */
package com.ixledor.ui

private class SetEcgRawDataGateFalse(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.ble.setEcgRawDataGate(false)
}
