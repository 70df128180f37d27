/*
 * Closes the device wizard by handing the view model and all four scanners to stopAllScans, then
 * calling onClose.
 */
package com.ixledor.ui

import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource

/** Action callback: stop all scans and close the wizard. */
internal class CloseWizardAction(
    private val onClose: () -> Unit,
    private val viewModel: AppViewModel,
    private val hrScanner: StandardHrSource,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val ouraScanner: OuraLiveSource,
) : () -> Unit {
    override fun invoke() {
        stopAllScans(viewModel, hrScanner, ftmsScanner, huamiScanner, ouraScanner)
        // onClose runs only after stopAllScans returns. Swapping the two calls would dismiss the
        // wizard before the stop call runs.
        onClose()
    }
}
