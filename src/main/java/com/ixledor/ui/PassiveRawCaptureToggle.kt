/*
 * Switch callback that stores the value in the Compose state the UI observes, then copies it to
 * the experiment's captureEnabled flag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.PuffinExperiment

class PassiveRawCaptureToggle(
    private val puffinExperiment: PuffinExperiment,
    private val passiveRawCaptureDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        passiveRawCaptureDelegate.value = value
        puffinExperiment.captureEnabled = value
    }
}
