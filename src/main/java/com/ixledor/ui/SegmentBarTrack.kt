package com.ixledor.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Paints the rounded background track for `SegmentBar` before any share
 * segments are drawn.
 */
private class SegmentBarTrack(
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
