/*
 * On each drag event, stores the pointer x and recomputes the scrub hit by passing the pointer
 * scope, intervals, origin and span it was built with, plus that x, to the hit function.
 */
package com.ixledor.ui

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

/** Follows a horizontal drag with the hypnogram scrub and consumes the change. */
internal class ScrubDragHandler(
    private val scrubX: androidx.compose.runtime.MutableState<Float?>,
    private val pointerScope: PointerInputScope,
    private val intervals: List<StageInterval>,
    private val originSec: Double,
    private val spanSec: Double,
    private val scrub: androidx.compose.runtime.MutableState<ScrubHit?>,
    private val hit: (PointerInputScope, List<StageInterval>, Double, Double, Float) -> ScrubHit?,
) : (PointerInputChange, Float) -> Unit {
    /**
     * The drag delta is ignored because only the absolute pointer x is used.
     */
    override fun invoke(change: PointerInputChange, drag: Float) {
        scrubX.value = change.position.x
        scrub.value = hit(pointerScope, intervals, originSec, spanSec, change.position.x)
        // Consuming marks the change as handled for other pointer handlers.
        change.consume()
    }
}
