package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Drag start for a section: resets the drag state, records where the
 * picked-up item currently sits and gives a long-press haptic.
 */
internal class ReorderPickUpAction(
    private val drag: TodaySectionDragState,
    private val key: String,
    private val listState: LazyListState,
    private val haptics: HapticFeedback,
    private val settling: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Cleared first so the settling state left by an earlier drop does not carry into this
        // drag.
        settling.value = false
        drag.key = key
        // The item top used while dragging is pickedUpAt plus distance, so both restart together.
        drag.distance = 0f
        // Offset of the picked item among the visible items, 0 if it isn't visible.
        drag.pickedUpAt = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.key == key }?.offset?.toFloat() ?: 0f
        // No auto-scroll until the first drag event sets a speed.
        drag.autoScrollPxPerSecond = 0f
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
