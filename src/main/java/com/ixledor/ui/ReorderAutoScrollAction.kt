package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

/** Drag of the picked-up section: accumulates the vertical distance and
 *  sets the edge auto-scroll speed, which grows quadratically as the item
 *  moves into the top or bottom edge zone of the viewport. */
internal class ReorderAutoScrollAction(
    private val drag: TodaySectionDragState,
    private val listState: LazyListState,
    private val pointerScope: PointerInputScope,
    private val key: String,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset,
    ) {
        // Consumed so the drag movement is not handled again by other pointer handlers.
        change.consume()
        drag.distance += dragAmount.y

        val info = listState.layoutInfo
        // When the picked item is not visible, the previous scroll speed is kept unchanged.
        val item = info.visibleItemsInfo.firstOrNull { it.key == key } ?: return
        val edge = with(pointerScope) { 112.dp.toPx() }
        val maxRate = with(pointerScope) { 620.dp.toPx() }
        // Uses the pick-up offset plus drag distance rather than the item's current laid-out
        // offset.
        val top = drag.pickedUpAt + drag.distance
        val bottom = top + item.size
        // Bottom is tested first, so an item touching both zones scrolls down.
        drag.autoScrollPxPerSecond = if (bottom > info.viewportEndOffset - edge) {
            // With bottom 56dp into the 112dp zone, proximity is 0.5, giving 0.25 × 620dp = 155dp
            // per second.
            val proximity = ((bottom - (info.viewportEndOffset - edge)) / edge)
                .coerceAtMost(1f)
            maxRate * proximity * proximity
        } else if (top < info.viewportStartOffset + edge) {
            val proximity = ((info.viewportStartOffset + edge - top) / edge)
                .coerceAtMost(1f)
            -maxRate * proximity * proximity
        } else {
            0f
        }
    }
}
