/*
 * Takes a switch's new Boolean and stores it in the Compose state, then in
 * PuffinExperiment.helloDespiteBondRefusal.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

internal class HelloDespiteRefusalToggle(
    private val puffinExperiment: PuffinExperiment,

    private val helloDespiteRefusalState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {

        // The UI state is set before the experiment flag, so the switch shows the new value even
        // if the setter fails.
        helloDespiteRefusalState.value = it
        puffinExperiment.helloDespiteBondRefusal = it
    }
}
