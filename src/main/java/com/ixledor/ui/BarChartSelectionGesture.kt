package com.ixledor.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Tracks a single pointer and selects the nearest bar for every move while it stays pressed.
 * The chart is flagged as held until the pointer is released, lost or the gesture is cancelled.
 */
internal suspend fun AwaitPointerEventScope.barChartSelectionGesture(
    cleanValues: List<Double>,
    axisWidth: Float,
    selectedIndexState: MutableIntState,
    holdingState: MutableState<Boolean>,
) {
    // Starts the gesture even when a parent has already consumed the down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    fun selectBarForX(x: Float) {
        // Skips selection when there are no values or no plotting width right of the axis.
        if (cleanValues.isNotEmpty() && size.width > axisWidth) {
            selectedIndexState.intValue =
                nearestBarIndexForX(cleanValues.size, size.width - axisWidth, x - axisWidth)
        }
    }
    selectBarForX(down.position.x)
    try {
        holdingState.value = true
        do {
            val event = awaitPointerEvent()
            // Ends the gesture once the tracked pointer no longer appears in an event.
            val pressed = event.changes.firstOrNull { it.id == down.id } ?: break
            selectBarForX(pressed.position.x)
            pressed.consume()
        } while (pressed.pressed)
    } finally {
        // Runs on cancellation too, so the chart never stays dimmed.
        holdingState.value = false
    }
}
