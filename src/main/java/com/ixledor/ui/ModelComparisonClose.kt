/*
 * Builds the close callback that ModelComparisonContent remembers, which clears
 * showModelComparison.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal fun modelComparisonClose(showModelComparison: MutableState<Boolean>): () -> Unit = {
    showModelComparison.value = false
}
