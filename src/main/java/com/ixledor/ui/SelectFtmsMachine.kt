/*
 * Handles picking a discovered FTMS machine in the device wizard. It records the machine, clears
 * the other picked-device states, seeds the name draft from the machine's name, stops the machine
 * scan and moves the wizard to Confirm.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient

internal class SelectFtmsMachine(
    private val ftmsScanner: FtmsSource,
    private val pickedMachine: MutableState<FtmsSource.DiscoveredMachine?>,
    private val pickedWhoop: MutableState<WhoopBleClient.DiscoveredWhoop?>,
    private val pickedStrap: MutableState<StandardHrSource.DiscoveredStrap?>,
    private val pickedHuami: MutableState<HuamiHrSource.DiscoveredDevice?>,
    private val nameDraft: MutableState<String>,
    private val step: MutableState<WizardStep>,
) : (FtmsSource.DiscoveredMachine) -> Unit {
    override fun invoke(machine: FtmsSource.DiscoveredMachine) {
        pickedMachine.value = machine
        // Clearing the strap, Whoop and Huami picks leaves the machine as the only one of these
        // four picks that is set when Confirm reads them.
        pickedWhoop.value = null
        pickedStrap.value = null
        pickedHuami.value = null
        // The name starts as the machine's name, and the user can edit it later through the draft.
        nameDraft.value = machine.name
        ftmsScanner.stopScan()
        // The step changes last, after the scan has been stopped.
        step.value = WizardStep.Confirm
    }
}
