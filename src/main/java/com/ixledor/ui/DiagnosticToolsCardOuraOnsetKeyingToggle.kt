package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Updates the switch state and passes the Oura onset keying setting on to the view model.
internal class DiagnosticToolsCardOuraOnsetKeyingToggle(
    private val vm: AppViewModel,
    private val ouraOnsetKeying: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // The switch state changes first, then the view model receives the same value.
        ouraOnsetKeying.value = v
        vm.ouraOnsetKeying = v
    }
}
