/*
 * Fills the screen with a surface in the base palette color and shows ModelComparisonContent on
 * it, passing the flag down so its close callback can clear it.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun ModelComparisonSurface(showModelComparison: MutableState<Boolean>) {
    Surface(modifier = Modifier.fillMaxSize(), color = Palette.surfaceBase) {
        ModelComparisonContent(showModelComparison)
    }
}
