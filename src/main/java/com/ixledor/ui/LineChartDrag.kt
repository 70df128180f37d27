/*
 * Updates the selected index during a drag from the pointer's current x and ignores the drag
 * delta, then consumes the change.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

/** Dragging snaps the marker to the nearest data point as the finger sweeps. */
class LineChartDrag(
    private val cleanValues: List<Double?>,
    private val pointerScope: PointerInputScope,
    private val xFracs: List<Float>,
    private val selectedIndex: MutableIntState,
) : ((PointerInputChange, Float) -> Unit) {
    override fun invoke(change: PointerInputChange, drag: Float) {
        // With fewer than two values or zero width, returns early, leaving both the selection and
        // the change unconsumed.
        if (cleanValues.size < 2 || pointerScope.size.width.toFloat() <= 0f) return
        selectedIndex.intValue =
            nearestIndexForX(xFracs, pointerScope.size.width.toFloat(), change.position.x)
        // Consumes the change only after a selection is made.
        change.consume()
    }
}
