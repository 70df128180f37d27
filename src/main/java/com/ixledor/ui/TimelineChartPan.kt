package com.ixledor.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.ranges.LongRange

/**
 * Converts pointer pan and pinch input into a new timeline window within
 * the given bounds.
 */
internal class TimelineChartPan(
    private val pointerScope: PointerInputScope,
    private val bounds: LongRange,
    private val onWindowChange: (LongRange) -> Unit,
    private val currentWindowStart: State<Long>,
    private val currentWindowEnd: State<Long>,
) : ((Offset, Offset, Float, Float) -> Unit) {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, _rotation: Float) {
        // Floored at 1 px so the divisions below never divide by zero.
        val widthPx = pointerScope.size.width.toFloat().coerceAtLeast(1f)
        var win = LongRange(currentWindowStart.value, currentWindowEnd.value)
        // Zoom is applied before pan, so the pan below scales with the zoomed span. Rotation is
        // ignored.
        if (zoom != 1f) {
            // A centroid outside the view is clamped to the nearest edge.
            val anchorFrac = (centroid.x / widthPx).coerceIn(0f, 1f)
            win = zoomedWindow(win, zoom, anchorFrac, bounds)
        }
        if (pan.x != 0f) {
            val spanSec = win.last - win.first
            // Example: a 3600-wide window on 360 px gives 10 per px, so a 36 px pan shifts the
            // window by -360.
            val secPerPx = spanSec.toDouble() / widthPx
            // Pan right moves backward in time because content follows the finger.
            win = pannedWindow(win, (-pan.x * secPerPx).toLong(), bounds)
        }
        onWindowChange(win)
    }
}
