/*
 * Zero-argument callback that sets the shared model-comparison flag to true and never clears it.
 */
package com.ixledor.ui

/**
 * Shows the model comparison.
 */
private class ShowModelComparisonAction(
    private val showModelComparison: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showModelComparison.value = true
    }
}
