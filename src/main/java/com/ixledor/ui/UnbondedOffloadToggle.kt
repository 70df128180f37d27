/*
 * Takes a switch's new Boolean and writes it to the Compose state and then to
 * PuffinExperiment.unbondedOffload.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

private class UnbondedOffloadToggle(
    private val puffinExperiment: PuffinExperiment,

    private val unbondedOffloadState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {

        // The Compose state is updated first, so the switch shows the new value before the
        // experiment flag is set.
        unbondedOffloadState.value = it
        puffinExperiment.unbondedOffload = it
    }
}
