/*
 * Sets the selected index from the x where a drag begins, using the same nearest-point lookup as
 * tap and drag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Drag start selects the point nearest to where the drag began.
 */
class LineChartDragStart(
    private val cleanValues: List<Double?>,
    private val pointerScope: PointerInputScope,
    private val xFracs: List<Float>,
    private val selectedIndex: MutableIntState,
) : ((Offset) -> Unit) {
    override fun invoke(start: Offset) {
        // Fewer than two values or a zero-width area leaves the current selection untouched.
        if (cleanValues.size < 2 || pointerScope.size.width.toFloat() <= 0f) return
        selectedIndex.intValue =
            nearestIndexForX(xFracs, pointerScope.size.width.toFloat(), start.x)
    }
}
