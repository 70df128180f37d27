/*
 * Takes a switch's new Boolean and stores it first in the Compose state, then in
 * PuffinExperiment.ecgRawData.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

private class EcgRawDataToggle(
    private val puffinExperiment: PuffinExperiment,

    private val ecgRawDataState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {

        ecgRawDataState.value = it
        puffinExperiment.ecgRawData = it
    }
}
