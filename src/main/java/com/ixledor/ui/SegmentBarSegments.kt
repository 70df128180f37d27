/*
 * Fills the share bar with an inset track, then each segment, read as color, x and width, at
 * height h.
 */
package com.ixledor.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Paints the background track and the share segments.
 */
private class SegmentBarSegments(
    private val segs: ArrayList<Triple<Color, Float, Float>>,
    private val h: Float,
) : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        scope.drawRoundedTrack(Palette.surfaceInset)
        // An empty segs list leaves just the track.
        for ((color, x, width) in segs) {
            scope.drawSegment(color, x, width, h)
        }
    }
}
