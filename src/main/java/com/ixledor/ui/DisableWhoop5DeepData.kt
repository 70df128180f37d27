/*
 * Wraps vm.ble.disableWhoop5DeepData as a no-argument callback.
 */
package com.ixledor.ui

private class DisableWhoop5DeepData(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.ble.disableWhoop5DeepData()
}
