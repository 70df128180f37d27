/*
 * On press, records the offset's x and looks up the scrub hit for it using the same pointer scope,
 * intervals, origin and span.
 */
package com.ixledor.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Moves the hypnogram scrub to the pressed x position. */
internal class ScrubPressHandler(
    private val scrubX: androidx.compose.runtime.MutableState<Float?>,
    private val pointerScope: PointerInputScope,
    private val intervals: List<StageInterval>,
    private val originSec: Double,
    private val spanSec: Double,
    private val scrub: androidx.compose.runtime.MutableState<ScrubHit?>,
    private val hit: (PointerInputScope, List<StageInterval>, Double, Double, Float) -> ScrubHit?,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        scrubX.value = offset.x
        // A null hit result clears the scrub, and the press offset is not consumed here.
        scrub.value = hit(pointerScope, intervals, originSec, spanSec, offset.x)
    }
}
