package com.ixledor.ui

import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToInt

/**
 * Places the time-axis tick labels, centred on their timestamps and clamped to the
 * available width; a label that would overlap the previous one is skipped.
 */
internal class TimelineAxisLayout(
    private val ticks: List<Pair<Long, String>>,
    private val placeables: List<androidx.compose.ui.layout.Placeable>,
    private val windowStart: Long,
    private val span: Long,
    private val width: Int,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        var lastEnd = Int.MIN_VALUE
        // placeables must line up with ticks by index.
        ticks.forEachIndexed { index, (ts, _) ->
            val p = placeables[index]
            // Out-of-window ticks clamp to the nearest edge.
            val frac = ((ts - windowStart).toDouble() / span.toDouble())
                .coerceIn(0.0, 1.0)
            var x = (width * frac - p.width / 2.0f).roundToInt()
            // A label wider than width is placed at 0.
            x = x.coerceIn(0, (width - p.width).coerceAtLeast(0))
            if (x > lastEnd) {
                with(scope) { p.place(x, 0) }
                // The next label needs an 8 px gap after this one.
                lastEnd = x + p.width + 8
            }
        }
    }
}
