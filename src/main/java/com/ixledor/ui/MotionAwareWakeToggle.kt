/*
 * Takes a switch's new Boolean and writes it to the Compose state, then to
 * PuffinExperiment.motionAwareWake, with no view-model call.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

internal class MotionAwareWakeToggle(
    private val puffinExperiment: PuffinExperiment,
    private val motionAwareWakeState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        motionAwareWakeState.value = it
        puffinExperiment.motionAwareWake = it
    }
}
