/*
 * Wraps vm.ble.clearR22DisableReport as a no-argument callback.
 */
package com.ixledor.ui

private class ClearR22DisableReport(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.ble.clearR22DisableReport()
}
