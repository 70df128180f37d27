package com.ixledor.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer-gesture handling for the custom-accent picker's saturation/value panel:
// x maps to saturation, y (inverted) maps to value, on the first touch and while dragging.
internal suspend fun PointerInputScope.accentPickerPointerInput(
    wPx: Float, hPx: Float,
    sat: MutableState<Float>, value: MutableState<Float>,
    onHexChange: (String) -> Unit, hue: MutableState<Float>,
) {
    awaitEachGesture {
        val down = awaitFirstDown()
        down.consume()
        fun update(px: Float, py: Float) {
            sat.value = (px / wPx).coerceIn(0f, 1f)
            // Value is inverted: the top edge (py = 0) gives 1 and the bottom gives 0. A touch
            // outside the panel clamps to the nearest edge.
            value.value = (1f - py / hPx).coerceIn(0f, 1f)
            emitAccentCustomPicker(onHexChange, hue, sat, value)
        }
        // Applied on touch-down so a tap without movement still picks a colour.
        update(down.position.x, down.position.y)
        drag(down.id) { change ->
            update(change.position.x, change.position.y)
            change.consume()
        }
    }
}
