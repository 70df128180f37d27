/*
 * Takes a switch's new Boolean and writes it to three places in order: the Compose state, the
 * PuffinExperiment broadcastHr flag, then vm.ble.setBroadcastHr.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

private class BroadcastHrToggle(
    private val puffinExperiment: PuffinExperiment,
    private val vm: AppViewModel,
    private val broadcastHrState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {

        // The Compose state is set first, so the switch already shows the new value before the
        // other two calls run.
        broadcastHrState.value = it
        puffinExperiment.broadcastHr = it
        vm.ble.setBroadcastHr(it)
    }
}
