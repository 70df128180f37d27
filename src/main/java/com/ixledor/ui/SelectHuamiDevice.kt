/*
 * Handles picking a discovered Huami device in the device wizard. It records the device, clears
 * the other picked-device states, seeds the name draft from the device's name, stops the Huami
 * scan and moves the wizard to Confirm.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient

internal class SelectHuamiDevice(
    private val huamiScanner: HuamiHrSource,
    private val pickedHuami: MutableState<HuamiHrSource.DiscoveredDevice?>,
    private val pickedWhoop: MutableState<WhoopBleClient.DiscoveredWhoop?>,
    private val pickedStrap: MutableState<StandardHrSource.DiscoveredStrap?>,
    private val pickedMachine: MutableState<FtmsSource.DiscoveredMachine?>,
    private val nameDraft: MutableState<String>,
    private val step: MutableState<WizardStep>,
) : (HuamiHrSource.DiscoveredDevice) -> Unit {
    override fun invoke(dev: HuamiHrSource.DiscoveredDevice) {
        pickedHuami.value = dev
        // Clearing the Whoop, strap and machine picks leaves the Huami device as the only one of
        // these four picks that is set when Confirm reads them.
        pickedWhoop.value = null
        pickedStrap.value = null
        pickedMachine.value = null
        // The name starts as the device's name, and the user can edit it later through the draft.
        nameDraft.value = dev.name
        huamiScanner.stopScan()
        // The step changes last, after the scan has been stopped.
        step.value = WizardStep.Confirm
    }
}
