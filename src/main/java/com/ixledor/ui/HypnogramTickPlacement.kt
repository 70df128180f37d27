package com.ixledor.ui

import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToInt

/** Centers each tick label on its fraction of the width, clamped inside the axis. */
internal class HypnogramTickPlacement(
    private val placeables: List<Placeable>,
    private val ticks: List<Pair<Float, String>>,
    private val wpx: Int,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(layout: Placeable.PlacementScope) {
        // Placeables and ticks pair by index, so ticks needs at least as many entries.
        placeables.forEachIndexed { i, p ->
            val centerX = ticks[i].first * wpx
            // Example: wpx 300, fraction 0.99, width 40 gives left 277, clamped to 260.
            val leftX = (centerX - p.width / 2f).roundToInt().coerceIn(0, (wpx - p.width).coerceAtLeast(0))
            with(layout) { p.place(leftX, 0) }
        }
    }
}
