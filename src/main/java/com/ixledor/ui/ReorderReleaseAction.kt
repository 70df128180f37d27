/*
 * Each invoke passes the seven values captured at construction to releaseWithSettle, unchanged and
 * in the same order.
 */
package com.ixledor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Drag end for a section: hands over to the settle-and-drop logic. */
internal class ReorderReleaseAction(
    private val listState: LazyListState,
    private val drag: TodaySectionDragState,
    private val onDrop: () -> Unit,
    private val settleScope: CoroutineScope,
    private val key: String,
    private val settling: MutableState<Boolean>,
    private val settle: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    /**
     * Takes no arguments, so the key, drag state and settling flag this drop uses must all be
     * supplied when the action is built.
     */
    override fun invoke() {
        releaseWithSettle(listState, drag, onDrop, settleScope, key, settling, settle)
    }
}
