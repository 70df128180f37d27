/*
 * Wraps vm.ble.setEcgRawDataGate(true) as a no-argument callback.
 */
package com.ixledor.ui

private class SetEcgRawDataGateTrue(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.ble.setEcgRawDataGate(true)
}
