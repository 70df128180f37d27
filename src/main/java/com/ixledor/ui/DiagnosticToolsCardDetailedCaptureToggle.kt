package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Updates the switch state and passes the detailed capture setting on to the view model.
internal class DiagnosticToolsCardDetailedCaptureToggle(
    private val vm: AppViewModel,
    private val detailedCapture: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // Switch state and view model setting always end up holding the same value v.
        detailedCapture.value = v; vm.detailedCapture = v
    }
}
