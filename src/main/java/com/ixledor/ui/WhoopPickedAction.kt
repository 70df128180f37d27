/*
 * Handles picking a Whoop from the scan list. It stores the pick and clears the strap, machine and
 * Huami picks, so only the Whoop pick among these four is set. It then fills the name draft, stops
 * the Whoop scan through the view model and moves to Confirm.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient

/** Whoop-selected callback. Clears the other picks. */
internal class WhoopPickedAction(
    private val t: DeviceType,
    private val viewModel: AppViewModel,
    private val pickedWhoopDelegate: MutableState<WhoopBleClient.DiscoveredWhoop?>,
    private val pickedStrapDelegate: MutableState<StandardHrSource.DiscoveredStrap?>,
    private val pickedMachineDelegate: MutableState<FtmsSource.DiscoveredMachine?>,
    private val pickedHuamiDelegate: MutableState<HuamiHrSource.DiscoveredDevice?>,
    private val nameDraftDelegate: MutableState<String>,
    private val stepDelegate: MutableState<WizardStep>,
) : (WhoopBleClient.DiscoveredWhoop) -> Unit {
    override fun invoke(w: WhoopBleClient.DiscoveredWhoop) {
        pickedWhoopDelegate.value = w
        pickedStrapDelegate.value = null
        pickedMachineDelegate.value = null
        pickedHuamiDelegate.value = null
        // Falls back to the type's title when the advertised name is null, empty or only
        // whitespace. For example, a name of "  " gives t.title.
        nameDraftDelegate.value = w.name?.takeIf { it.isNotBlank() } ?: t.title
        viewModel.stopWhoopScan()
        stepDelegate.value = WizardStep.Confirm
    }
}
