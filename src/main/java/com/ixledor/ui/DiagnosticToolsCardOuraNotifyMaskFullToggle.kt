package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Updates the switch state and passes the Oura full notify mask setting on to the view model.
internal class DiagnosticToolsCardOuraNotifyMaskFullToggle(
    private val vm: AppViewModel,
    private val ouraNotifyMaskFull: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // The switch state changes first, then the view model receives the same value.
        ouraNotifyMaskFull.value = v
        vm.ouraNotifyMaskFull = v
    }
}
