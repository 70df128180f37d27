/*
 * Sets the shared flag that DiagnosticToolsCardRecalibrateAction and
 * DiagnosticToolsCardDismissRecalibrateAction later clear.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Opens the recalibration confirmation.
internal class DiagnosticToolsCardShowRecalibrate(
    private val showRecalibrate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRecalibrate.value = true
    }
}
