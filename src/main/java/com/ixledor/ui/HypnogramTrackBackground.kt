package com.ixledor.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Paints the full-width recessed track for the hypnogram before any stage
 * segments are composed.
 */
private class HypnogramTrackBackground(
    private val w: Float,
    private val h: Float,
) : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        // A zero or negative width or height paints nothing at all.
        if (w > 0f && h > 0f) {
            scope.drawRoundedTrack(Palette.surfaceInset)
        }
    }
}
