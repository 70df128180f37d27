package com.ixledor.ui

import androidx.compose.runtime.MutableState

import com.ixledor.ble.PuffinExperiment

// Updates the switch state and the HRV readiness experiment flag.
internal class ExperimentalHrvReadinessToggle(
    private val puffin: PuffinExperiment,
    private val hrvReadiness: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // The switch state changes first, then the experiment flag receives the same value.
        hrvReadiness.value = v
        puffin.hrvReadiness = v
    }
}
