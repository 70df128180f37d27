package com.ixledor.ui

import androidx.compose.runtime.MutableState

import com.ixledor.ble.PuffinExperiment

// Updates the switch state and the PPG heart rate sub-lag interpolation experiment flag.
internal class ExperimentalPpgHrSubLagToggle(
    private val puffin: PuffinExperiment,
    private val ppgHrSubLag: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // The switch state changes first, then the experiment flag receives the same value.
        ppgHrSubLag.value = v
        puffin.ppgHrSubLagInterp = v
    }
}
