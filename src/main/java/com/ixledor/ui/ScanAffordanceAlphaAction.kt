/*
 * Sets the layer's alpha from the state each time this graphics-layer block runs.
 */
package com.ixledor.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

private class ScanAffordanceAlphaAction(
    private val scanAffordance: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.alpha = scanAffordance.value
    }
}
