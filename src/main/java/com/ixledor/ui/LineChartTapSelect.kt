/*
 * Moves the selection to the point nearest a tap's x, passing the pointer area's width and xFracs
 * to nearestIndexForX.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Tap selects the nearest point. */
class LineChartTapSelect(
    private val cleanValues: List<Double?>,
    private val pointerScope: PointerInputScope,
    private val xFracs: List<Float>,
    private val selectedIndex: MutableIntState,
) : ((Offset) -> Unit) {
    override fun invoke(offset: Offset) {
        // With fewer than two values or no width, the tap changes nothing.
        if (cleanValues.size < 2 || pointerScope.size.width.toFloat() <= 0f) return
        selectedIndex.intValue =
            nearestIndexForX(xFracs, pointerScope.size.width.toFloat(), offset.x)
    }
}
