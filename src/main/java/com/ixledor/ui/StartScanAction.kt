/*
 * Starts scanning for the device type fixed at construction and then advances the wizard to Pick.
 * The view model and all four scanners go to startScan, with t passed last.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource

/** Action callback: start the scan + advance to the Pick step. */
internal class StartScanAction(
    private val t: DeviceType,
    private val viewModel: AppViewModel,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val ouraScanner: OuraLiveSource,
    private val hrScanner: StandardHrSource,
    private val stepDelegate: MutableState<WizardStep>,
) : () -> Unit {
    override fun invoke() {
        startScan(viewModel, ftmsScanner, huamiScanner, ouraScanner, hrScanner, t)
        // The step changes only after startScan returns. If startScan throws, the wizard stays on
        // its current step.
        stepDelegate.value = WizardStep.Pick
    }
}
