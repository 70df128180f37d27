package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Updates the switch state and passes the debug logging setting on to the view model.
internal class DiagnosticToolsCardDebugLoggingToggle(
    private val vm: AppViewModel,
    private val debugLogging: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // Switch state and view model setting always end up holding the same value.
        debugLogging.value = v; vm.debugLogging = v
    }
}
