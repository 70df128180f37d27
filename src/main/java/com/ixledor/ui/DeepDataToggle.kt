/*
 * Takes a switch's new Boolean and writes it to the Compose state and
 * PuffinExperiment.deepDataEnabled.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

private class DeepDataToggle(
    private val puffinExperiment: PuffinExperiment,
    private val deepDataState: MutableState<Boolean>,
    private val confirmingDeepDataDisableState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {

        deepDataState.value = it
        puffinExperiment.deepDataEnabled = it
        // Only switching off sets the confirmation flag, and switching on leaves it as it is. The
        // flag is only ever set to true here, so something else has to clear it.
        if (!it) confirmingDeepDataDisableState.value = true
    }
}
