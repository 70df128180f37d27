package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * With no remember key, onClose keeps the first state object it was given.
 */
@Composable
internal fun ModelComparisonContent(showModelComparison: MutableState<Boolean>) {
    // The close callback is created once and kept across recompositions.
    val onClose = remember { modelComparisonClose(showModelComparison) }
    WhoopModelComparisonScreen(onClose)
}
