/*
 * Handles picking a discovered heart-rate strap in the device wizard. It records the strap, clears
 * the other picked-device states, seeds the name draft from the strap's name, stops the strap scan
 * and moves the wizard to Confirm.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient

internal class SelectHrStrap(
    private val hrScanner: StandardHrSource,
    private val pickedStrap: MutableState<StandardHrSource.DiscoveredStrap?>,
    private val pickedWhoop: MutableState<WhoopBleClient.DiscoveredWhoop?>,
    private val pickedMachine: MutableState<FtmsSource.DiscoveredMachine?>,
    private val pickedHuami: MutableState<HuamiHrSource.DiscoveredDevice?>,
    private val nameDraft: MutableState<String>,
    private val step: MutableState<WizardStep>,
) : (StandardHrSource.DiscoveredStrap) -> Unit {
    override fun invoke(strap: StandardHrSource.DiscoveredStrap) {
        pickedStrap.value = strap
        // Clearing the Whoop, machine and Huami picks leaves the strap as the only one of these
        // four picks that is set when Confirm reads them.
        pickedWhoop.value = null
        pickedMachine.value = null
        pickedHuami.value = null
        // The name starts as the strap's name, and the user can edit it later through the draft.
        nameDraft.value = strap.name
        hrScanner.stopScan()
        // The step changes last, after the scan has been stopped.
        step.value = WizardStep.Confirm
    }
}
