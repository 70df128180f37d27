/*
 * Paints the inset track, then each colored segment at its x offset and width, all at height h.
 */
package com.ixledor.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Paints one rounded track and all stage segments.
 */
private class HypnogramSegments(
    private val segs: ArrayList<Triple<Color, Float, Float>>,
    private val h: Float,
) : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        scope.drawRoundedTrack(Palette.surfaceInset)
        // Later draws cover the track, so the order matters.
        for ((color, x, width) in segs) {
            scope.drawSegment(color, x, width, h)
        }
    }
}
