/*
 * Converts presses and drags on the hue track into a hue in degrees, storing it in the shared hue
 * state and calling emitAccentCustomPicker with hue, sat and value after each change.
 */
package com.ixledor.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Hue track: the x position across the track maps to a hue of 0..360 degrees.
internal suspend fun PointerInputScope.accentPickerHuePointerInput(
    wPx: Float,
    hue: MutableState<Float>,
    onHexChange: (String) -> Unit,
    sat: MutableState<Float>,
    value: MutableState<Float>,
) {
    awaitEachGesture {
        val down = awaitFirstDown()
        down.consume()
        fun update(px: Float) {
            // The x position is clamped to the track before scaling, so wPx 200 and px 50 give
            // 0.25 × 360 = 90; px -10 gives 0 and px 250 gives 360.
            hue.value = (px / wPx).coerceIn(0f, 1f) * 360f
            emitAccentCustomPicker(onHexChange, hue, sat, value)
        }
        // Applying the press position means a tap without movement still sets the hue.
        update(down.position.x)
        drag(down.id) { change ->
            update(change.position.x)
            change.consume()
        }
    }
}
