package com.ixledor.ui

import com.ixledor.ble.PuffinExperiment

// Stores the protocol probes switch state and enables the Puffin experiment accordingly.
internal class ProtocolProbesToggle(
    private val puffinExperiment: PuffinExperiment,
    private val protocolProbes: androidx.compose.runtime.MutableState<Boolean>
) : ((Boolean) -> Unit) {
    override fun invoke(it: Boolean) {
        // The switch state is written first, then the experiment flag; both end up with the same
        // value.
        protocolProbes.value = it
        puffinExperiment.enabled = it
    }
}
