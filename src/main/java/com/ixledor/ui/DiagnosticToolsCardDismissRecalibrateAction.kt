package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Closes the recalibration confirmation without changing anything.
internal class DiagnosticToolsCardDismissRecalibrateAction(
    private val showRecalibrate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only hides the dialog; the stored baselines stay as they were.
        showRecalibrate.value = false
    }
}
