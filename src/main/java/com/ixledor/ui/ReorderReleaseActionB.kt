/*
 * Has the same constructor and invoke body as ReorderReleaseAction, forwarding every captured
 * value unchanged to releaseWithSettle.
 */
package com.ixledor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ReorderReleaseActionB(
    private val listState: LazyListState,
    private val drag: TodaySectionDragState,
    private val onDrop: () -> Unit,
    private val settleScope: CoroutineScope,
    private val key: String,
    private val settling: MutableState<Boolean>,
    private val settle: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    /**
     * Any change to the release path belongs in releaseWithSettle, since both release classes just
     * call it.
     */
    override fun invoke() {
        releaseWithSettle(listState, drag, onDrop, settleScope, key, settling, settle)
    }
}
