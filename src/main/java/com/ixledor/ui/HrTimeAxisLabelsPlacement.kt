/*
 * Lays out time-axis labels in one row. An optional "now" label, taken from the last placeable, is
 * pinned to the right edge. Each tick label is centred at its timestamp's fraction of the width,
 * and is dropped if it would collide.
 */
package com.ixledor.ui

import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToInt

internal class HrTimeAxisLabelsPlacement(
    private val showNow: Boolean,
    private val placeables: List<Placeable>,
    private val width: Int,
    private val ticks: List<Pair<Long, String>>,
    private val timestamps: List<Long>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            val nowPlaceable = if (showNow) placeables.last() else null
            // With no "now" label, nowLeft is Int.MAX_VALUE, so the right-side check never rejects
            // a tick.
            val nowLeft = nowPlaceable?.let { width - it.width } ?: Int.MAX_VALUE
            nowPlaceable?.let { placeable -> placeable.place(width - placeable.width, 0) }

            // Tick labels are skipped when they would overlap the previous label or the "now" label (8px gap).
            var lastRight = Int.MIN_VALUE
            ticks.forEachIndexed { index, (ts, _) ->
                val placeable = placeables[index]
                val fraction = timestampFraction(timestamps, ts) ?: return@forEachIndexed
                // Example: width 300, fraction 0.5 and a 40-wide label give target 130. Clamping
                // then keeps the label inside the row.
                val target = (width * fraction - placeable.width / 2f).roundToInt()
                val x = target.coerceIn(0, (width - placeable.width).coerceAtLeast(0))
                if (x <= lastRight) return@forEachIndexed
                if (x + placeable.width > nowLeft - 8) return@forEachIndexed
                placeable.place(x, 0)
                lastRight = x + placeable.width + 8
            }
        }
    }
}
