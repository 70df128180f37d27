/*
 * Callback that stops the device scans before handing control to the file-import action it was
 * given.
 */
package com.ixledor.ui

import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource

private class StopScansAndImport(
    private val onUseFileImport: () -> Unit,
    private val viewModel: AppViewModel,
    private val hrScanner: StandardHrSource,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val ouraScanner: OuraLiveSource,
) : () -> Unit {
    override fun invoke() {
        // Passes the view model and all four scanners to stopAllScans, and does so before the
        // import callback runs.
        stopAllScans(viewModel, hrScanner, ftmsScanner, huamiScanner, ouraScanner)
        onUseFileImport()
    }
}
