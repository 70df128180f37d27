/*
 * Passes one switch value to three places in order: the Compose state the UI reads, the
 * experiment's broadcast flag, and the BLE layer's broadcast setting.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

class BroadcastHrToggle(
    private val puffinExperiment: PuffinExperiment,
    private val vm: AppViewModel,
    private val broadcastHrDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        broadcastHrDelegate.value = value
        puffinExperiment.broadcastHr = value
        vm.ble.broadcastHr = value
    }
}
