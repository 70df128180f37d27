/*
 * Serves as the result of a Compose DisposableEffect. When the effect leaves composition or its
 * keys change, Compose calls dispose, which hands the view model and all four scanners to
 * stopAllScans.
 */
package com.ixledor.ui

import androidx.compose.runtime.DisposableEffectResult
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource

/** Dispose callback: stop all scans when the screen is left. */
internal class StopScansOnDispose(
    private val viewModel: AppViewModel,
    private val hrScanner: StandardHrSource,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val ouraScanner: OuraLiveSource,
) : DisposableEffectResult {
    override fun dispose() = stopAllScans(viewModel, hrScanner, ftmsScanner, huamiScanner, ouraScanner)
}
