package com.ixledor.ui

import com.ixledor.ble.PuffinExperiment

// Stores the ECG raw data switch state and passes it to the Puffin experiment.
internal class EcgRawDataToggle(
    private val puffinExperiment: PuffinExperiment,
    private val ecgRawData: androidx.compose.runtime.MutableState<Boolean>
) : ((Boolean) -> Unit) {
    override fun invoke(v: Boolean) {
        // Keeps the switch state and the experiment's ecgRawData flag set to the same value.
        ecgRawData.value = v
        puffinExperiment.ecgRawData = v
    }
}
