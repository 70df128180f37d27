/*
 * Switch callback that stores the value in the Compose state the UI observes, then copies it to
 * the experiment's explicit-bond flag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

class ExplicitBondToggle(
    private val puffinExperiment: PuffinExperiment,
    private val explicitBondDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        explicitBondDelegate.value = value
        puffinExperiment.explicitBond = value
    }
}
