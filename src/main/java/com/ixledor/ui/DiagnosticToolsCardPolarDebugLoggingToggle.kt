package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Updates the switch state and passes the Polar debug logging setting on to the view model.
internal class DiagnosticToolsCardPolarDebugLoggingToggle(
    private val vm: AppViewModel,
    private val polarDebugLogging: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // The switch state changes first, then the view model receives the same value.
        polarDebugLogging.value = v
        vm.polarDebugLogging = v
    }
}
