/*
 * Takes a switch's new Boolean and writes it to the Compose state first, then to
 * PuffinExperiment.experimentalSleepV2. Nothing is sent to the view model.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

internal class ExperimentalSleepV2Toggle(
    private val puffinExperiment: PuffinExperiment,
    private val experimentalSleepV2State: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        experimentalSleepV2State.value = it
        puffinExperiment.experimentalSleepV2 = it
    }
}
