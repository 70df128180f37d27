/*
 * Takes a switch's new Boolean and stores it in the Compose state and then in
 * PuffinExperiment.explicitBond.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

private class ExplicitBondToggle(
    private val puffinExperiment: PuffinExperiment,

    private val explicitBondState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {

        explicitBondState.value = it
        puffinExperiment.explicitBond = it
    }
}
