package com.ixledor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ──────────────────────────────────────────────────────────────────────────────
//  Long-press-to-reorder for the Sleep stage breakdown
// ──────────────────────────────────────────────────────────────────────────────
//  Long-press gesture with haptic on pickup, edge auto-scroll while dragging,
//  animated placement for resting tiles and a settle animation on drop.
//  Keys use the "sleepSection:" prefix followed by the section's raw value.
// ──────────────────────────────────────────────────────────────────────────────

internal const val SLEEP_SECTION_KEY_PREFIX = "sleepSection:"

/**
 * PURE move: looks up both sections BY VALUE and moves [section] to the
 * position of [target]. Unknown section / identical positions -> returns
 * [this] unchanged.
 */
fun List<SleepSection>.movedSleepSection(section: SleepSection, target: SleepSection): List<SleepSection> {
    val from = indexOf(section)
    val to = indexOf(target)
    // These cases return the same list instance, not a copy.
    if (from == -1 || to == -1 || from == to) return this
    // Example: [A, B, C, D] moving A onto C gives from 0 and to 2. Removing A leaves [B, C, D],
    // and inserting at 2 gives [B, C, A, D], so A takes C's slot and C shifts up.
    val moved = toMutableList()
    moved.add(to, moved.removeAt(from)) // removeAt shifts so 'to' is honored
    return moved
}

/**
 * PURE swap DECISION for the stage breakdown: swap ONLY when the dragged
 * tile's MIDPOINT (pickup anchor + distance + height/2) has reached the
 * target's CENTER IN THE MOVE DIRECTION — moving down swaps when
 * dragCenter >= targetCenter, moving up when dragCenter <= targetCenter.
 *
 *  * [order] — the CURRENT order, used only for the direction test.
 *  * Returns (draggedSection, targetSection) for ONE [movedSleepSection]
 *    step, or null when no swap is warranted right now (not over another
 *    Sleep tile's vertical range, midpoint not past its center, or the keys
 *    don't parse to known sections). Non-Sleep keys are FILTERED OUT.
 */
fun swapTargetForDraggedSleepSection(
    listState: LazyListState,
    drag: SleepSectionDragState,
    order: List<SleepSection>
): Pair<SleepSection, SleepSection>? {
    val draggedKey = drag.key ?: return null
    val info = listState.layoutInfo
    // If the dragged tile has scrolled out of the visible items, no swap is decided this frame.
    val dragged = info.visibleItemsInfo.firstOrNull { it.key == draggedKey } ?: return null
    // The dragged tile's vertical midpoint: top edge at pickup + how far the
    // finger has traveled since, plus half the tile's height.
    val dragCenter = drag.pickedUpAt + drag.distance + dragged.size / 2f
    // Both ends of the target's range are inclusive. When ranges touch, the first matching visible
    // item wins.
    val target = info.visibleItemsInfo.firstOrNull { other ->
        other.key != draggedKey &&
            (other.key as? String)?.startsWith(SLEEP_SECTION_KEY_PREFIX) == true &&
            dragCenter >= other.offset && dragCenter <= other.offset + other.size
    } ?: return null
    val draggedSection = SleepSection.fromRaw(draggedKey.removePrefix(SLEEP_SECTION_KEY_PREFIX)) ?: return null
    val targetSection = SleepSection.fromRaw((target.key as String).removePrefix(SLEEP_SECTION_KEY_PREFIX)) ?: return null
    val targetCenter = target.offset + target.size / 2f
    // The direction comes from the current order, not from the finger's travel. The target being
    // later in the order means the drag is moving down.
    val movingDown = order.indexOf(targetSection) > order.indexOf(draggedSection)
    // Mere overlap is not enough; the midpoint must pass the target's center, so a tile hovering
    // near a shared edge does not swap back and forth.
    if (movingDown && dragCenter < targetCenter) return null
    if (!movingDown && dragCenter > targetCenter) return null
    return draggedSection to targetSection
}

/**
 * Wraps one Sleep stage tile (keyed "sleepSection:<raw>") into the
 * long-press-to-reorder circuit: detector on the tile itself, haptic on
 * pickup, elevated z + graphicsLayer translation on the dragged tile, edge
 * auto-scroll via [drag], animated placement for resting tiles, and the drop
 * settle (via [releaseWithSettle]).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyItemScope.SleepReorderableSection(
    itemKey: String,
    listState: LazyListState,
    drag: SleepSectionDragState,
    onDrop: () -> Unit,
    content: @Composable () -> Unit
) {
    val isDragging = drag.key == itemKey
    val haptics = LocalHapticFeedback.current
    val settleScope = rememberCoroutineScope()
    val settle = remember { Animatable(0f) }
    // After release the tile keeps a compensating translation that is eased
    // back to 0, so it glides into its new slot instead of jumping.
    var settling by remember { mutableStateOf(false) }
    Box(
        Modifier
            .fillMaxWidth()
            .zIndex(if (isDragging || settling) 1f else 0f)
            .then(
                if (isDragging || settling) {
                    // DRAGGED + SETTLING -> follows the finger / the settle animation,
                    // no animateItemPlacement.
                    Modifier.graphicsLayer {
                        // live: pickup offset + finger travel minus the current
                        // layout offset; settle: the compensator easing back to 0.
                        translationY = if (isDragging) {
                            val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == itemKey }
                            // This is the tile's intended top minus its laid-out top. Example:
                            // picked up at 300, dragged 80 and re-laid out at 420 after a swap
                            // gives -40, so it stays under the finger.
                            if (info != null) drag.pickedUpAt + drag.distance - info.offset else 0f
                        } else {
                            settle.value
                        }
                        // A settling tile keeps a lower shadow than the one being dragged.
                        shadowElevation = if (isDragging) 12f else 6f
                        scaleX = 1.01f
                        scaleY = 1.01f
                    }
                } else {
                    // RESTING (incl. the siblings displaced by a swap) ->
                    // slide to their new slots with a 260ms tween.
                    Modifier.animateItemPlacement(tween(260, easing = FastOutSlowInEasing))
                }
            )
            .pointerInput(itemKey) {
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        settling = false
                        drag.key = itemKey
                        drag.distance = 0f
                        // The tile's top edge at pickup — the midpoint math is built on this.
                        drag.pickedUpAt = listState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.key == itemKey }?.offset?.toFloat() ?: 0f
                        drag.autoScrollPxPerSecond = 0f
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    onDragEnd = { releaseWithSettle(listState, drag, onDrop, settleScope, itemKey, { settling = it }, settle) },
                    onDragCancel = { releaseWithSettle(listState, drag, onDrop, settleScope, itemKey, { settling = it }, settle) },
                    onDrag = { change, amount ->
                        change.consume()
                        drag.distance += amount.y
                        // EDGE AUTO-SCROLL: the dragged tile's edge inside the 112dp band at the
                        // viewport edge -> velocity grows with the squared penetration, capped at 620dp/s.
                        val info = listState.layoutInfo
                        val dragged = info.visibleItemsInfo.firstOrNull { it.key == itemKey } ?: return@detectDragGesturesAfterLongPress
                        val band = 112.dp.toPx()
                        val maxSpeed = 620.dp.toPx()
                        val top = drag.pickedUpAt + drag.distance
                        val bottom = top + dragged.size
                        drag.autoScrollPxPerSecond = when {
                            // The bottom edge is checked first, so a tile inside both bands
                            // scrolls toward the end.
                            bottom > info.viewportEndOffset - band -> {
                                // Example: bottom 56dp into the 112dp band gives t = 0.5 and 0.25
                                // × 620 = 155dp/s. At or past the viewport edge t is capped at 1,
                                // giving 620dp/s.
                                val t = ((bottom - (info.viewportEndOffset - band)) / band).coerceAtMost(1f)
                                maxSpeed * t * t
                            }
                            // A negative speed scrolls toward the start.
                            top < info.viewportStartOffset + band -> {
                                val t = ((info.viewportStartOffset + band - top) / band).coerceAtMost(1f)
                                -(maxSpeed * t * t)
                            }
                            else -> 0f
                        }
                    }
                )
            }
    ) { content() }
}

/** The release shared by onDragEnd/onDragCancel: snapshot the live
 *  residual BEFORE onDrop rewrites the order, clear the drag, then ease the
 *  compensator back to 0. */
@Suppress("LongParameterList")
internal fun releaseWithSettle(
    listState: LazyListState,
    drag: SleepSectionDragState,
    onDrop: () -> Unit,
    settleScope: CoroutineScope,
    itemKey: String,
    setSettling: (Boolean) -> Unit,
    settle: Animatable<Float, AnimationVector1D>
) {
    val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == itemKey }
    // Example: intended top 310 and laid-out top 300 give a residual of 10, and the settle eases
    // that 10 back to 0.
    val residual = if (info != null) (drag.pickedUpAt + drag.distance) - info.offset.toFloat() else 0f
    // The residual must be read first. After onDrop the order changes and the tile is laid out at
    // its new slot.
    onDrop()
    drag.key = null
    drag.distance = 0f
    drag.autoScrollPxPerSecond = 0f
    // With no residual nothing animates, and settling stays false.
    if (residual != 0f) {
        setSettling(true)
        settleScope.launch {
            // Snapping first starts the ease from where the tile was let go, not from the last
            // settle value.
            settle.snapTo(residual)
            settle.animateTo(0f, tween(220, easing = FastOutSlowInEasing))
            setSettling(false)
        }
    }
}
