/*
 * Builds the editors the Today screen uses to choose and order its sections and cards.
 * EditableVisibilityRows keeps two snapshot lists, shown and hidden. Each row's button moves an
 * item from one list to the other. A long press starts a drag, and a snapshot flow watches its
 * distance and asks dragSwapTarget whether to move the row inside shown as it passes a neighbour.
 * While a row is held, a per-frame loop scrolls the list near its edges, and on release the row is
 * animated into place. The reset and save helpers act on the same two lists, and TodayEditorDialog
 * hosts each editor.
 */
package com.ixledor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineScope

/** Drag bookkeeping for the Today editors' rows: the same as the Sleep sections'. */
typealias TodaySectionDragState = SleepSectionDragState

/**
 * Turns a MutableState<Boolean> settling flag into the setter lambda that the other
 * releaseWithSettle overload takes, and passes every other argument through unchanged.
 */
internal fun releaseWithSettle(
    listState: LazyListState,
    drag: TodaySectionDragState,
    onDrop: () -> Unit,
    settleScope: CoroutineScope,
    itemKey: String,
    settling: MutableState<Boolean>,
    settle: Animatable<Float, AnimationVector1D>,
) = releaseWithSettle(listState, drag, onDrop, settleScope, itemKey, { settling.value = it }, settle)

/**
 * The (from, to) move in [order] (the rows' keys) that the dragged row warrants now, or null: as
 * for the Sleep sections, only once its midpoint has passed the target's center.
 */
internal fun dragSwapTarget(listState: LazyListState, drag: TodaySectionDragState, order: List<String>): Pair<Int, Int>? {
    // With no row held there is nothing to move.
    val key = drag.key ?: return null
    // Only rows that are laid out now are considered, so the dragged row must be on screen to
    // produce a swap.
    val items = listState.layoutInfo.visibleItemsInfo
    val dragged = items.firstOrNull { it.key == key } ?: return null
    // The dragged row's midpoint in list coordinates: where it was picked up, plus how far it has
    // been dragged, plus half its height; for example, picked up at 100 px, dragged 50 px, 60 px
    // tall gives 180.
    val center = drag.pickedUpAt + drag.distance + dragged.size / 2f
    // The target is the row under that midpoint. The dragged row itself is excluded, and so is any
    // key missing from order, such as the "hidden" header or "hidden:" rows, so they are never
    // swapped into.
    val target = items.firstOrNull { it.key != key && it.key in order && center >= it.offset && center <= it.offset + it.size } ?: return null
    val from = order.indexOf(key)
    val to = order.indexOf(target.key)
    // The target's own midpoint acts as the threshold that stops rows from flapping back and forth
    // at the boundary.
    val targetCenter = target.offset + target.size / 2f
    // When moving down, the dragged midpoint must reach the target's center; with a target at
    // offset 200 and 60 px tall, that center is 230, so a dragged midpoint of 215 returns null.
    // Moving up needs the mirror of this.
    if (to > from && center < targetCenter || to < from && center > targetCenter) return null
    return from to to
}

/**
 * The shown items, long-press to drag into order, each with a hide button; under them the hidden
 * items, each with a show button. Rows show [title] (or [description]) with the origin when asked.
 */
@Composable
fun <T> EditableVisibilityRows(
    shown: SnapshotStateList<T>,
    hidden: SnapshotStateList<T>,
    title: (T) -> String? = { null },
    showOrigin: Boolean = false,
    originName: (T) -> String = { "" },
    description: @Composable (T) -> String? = EmptyVisibilityRowContent,
    preview: (@Composable (T, Boolean, Boolean) -> Unit)? = null,
) {
    // A single list state is shared by the LazyColumn, the swap check, the auto-scroll loop and
    // each row's offset lookup.
    val listState = rememberLazyListState()
    // The drag state is created once and keyed on nothing, so the swap collector below runs for as
    // long as the editor is shown.
    val drag = remember { TodaySectionDragState() }
    val haptics = LocalHapticFeedback.current
    val settleScope = rememberCoroutineScope()
    LaunchedEffect(drag) {
        // Every change in drag distance re-checks for a swap. The keys are built the same way as
        // the shown rows' item keys further down, so they match layoutInfo.
        snapshotFlow { drag.distance }.collect {
            val (from, to) = dragSwapTarget(listState, drag, shown.map { "row:$it" }) ?: return@collect
            // Moves the item from the old index to the new one. The next distance change is then
            // checked against the reordered list, so a long drag can pass several rows one at a
            // time.
            shown.add(to, shown.removeAt(from))
        }
    }
    // Edge auto-scroll runs only while a row is held, so the list idles otherwise.
    LaunchedEffect(drag.key) {
        // Zero marks "no frame yet", so the first frame only records its time and scrolls nothing.
        var last = 0L
        while (drag.key != null) withFrameNanos { now ->
            if (last != 0L) listState.dispatchRawDelta(drag.autoScrollPxPerSecond * (now - last) / 1e9f)
            last = now
        }
    }
    // A local composable shared by shown rows (draggable, with a handle) and hidden rows (dragging
    // is always false).
    @Composable
    fun RowBody(item: T, isShown: Boolean, dragging: Boolean) = Row(
        Modifier.fillMaxWidth().background(Palette.surfaceInset, RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The drag handle appears only on shown rows, since hidden rows cannot be reordered.
        if (isShown) Icon(Icons.Filled.Menu, contentDescription = null, tint = Palette.textTertiary)
        preview?.invoke(item, isShown, dragging)
        val desc = description(item)
        Column(Modifier.weight(1f)) {
            // The main label falls back to the description when there is no title, and is empty
            // when both are null.
            Text(title(item) ?: desc.orEmpty(), style = NoopType.subhead, color = if (isShown) Palette.textPrimary else Palette.textSecondary)
            // The description becomes a second line only when a title is present, so it is not
            // shown twice.
            if (title(item) != null && desc != null) Text(desc, style = NoopType.caption, color = Palette.textSecondary)
            if (showOrigin) Text(originName(item), style = NoopType.caption, color = Palette.textTertiary)
        }
        // Shown items go to the end of hidden, and hidden items go to the end of shown.
        IconButton(onClick = {
            if (isShown) { shown.remove(item); hidden.add(item) } else { hidden.remove(item); shown.add(item) }
        }) {
            // The accessibility label uses the same title-or-description fallback as the visible
            // text.
            Icon(if (isShown) Icons.Filled.Close else Icons.Filled.Add, contentDescription = (if (isShown) "Hide " else "Show ") + (title(item) ?: desc.orEmpty()), tint = Palette.accent)
        }
    }
    // The rows scroll within under half the screen's height, leaving the editor's buttons in view.
    val maxHeight = (LocalConfiguration.current.screenHeightDp * 0.45f).dp
    // The column's height is capped, and it takes listState so that the drag code reads the same
    // layout.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = maxHeight), listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Shown rows are keyed by their string form with a "row:" prefix, the same keys
        // dragSwapTarget receives as order.
        itemsIndexed(shown, key = { _, item -> "row:$item" }) { _, item ->
            val key = "row:$item"
            val dragging = drag.key == key
            // Each row remembers its own settle flag and animation.
            val settling = remember { mutableStateOf(false) }
            val settle = remember { Animatable(0f) }
            // A dragged or settling row is drawn above its neighbours so it slides over them.
            Column(
                Modifier.zIndex(if (dragging || settling.value) 1f else 0f)
                    .graphicsLayer {
                        // The row's current laid-out offset; it changes each time a swap moves the
                        // row within shown.
                        val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key }
                        // While dragging, the translation is the finger position minus the
                        // laid-out offset, so the row stays under the finger even after swaps move
                        // its slot. While settling, it follows the animation; otherwise it is
                        // zero.
                        translationY = if (dragging && info != null) drag.pickedUpAt + drag.distance - info.offset else if (settling.value) settle.value else 0f
                    }
                    .pointerInput(key) {
                        // Dragging starts only after a long press, so ordinary scrolling still
                        // works. The drop callback is empty because the order is already written
                        // into shown during the drag.
                        detectDragGesturesAfterLongPress(
                            onDragStart = ReorderPickUpAction(drag, key, listState, haptics, settling),
                            onDrag = ReorderAutoScrollAction(drag, listState, this, key),
                            onDragEnd = ReorderReleaseAction(listState, drag, {}, settleScope, key, settling, settle),
                            onDragCancel = ReorderReleaseActionB(listState, drag, {}, settleScope, key, settling, settle),
                        )
                    },
            ) { RowBody(item, isShown = true, dragging = dragging) }
        }
        // The header's key is "hidden", which never appears in order, so it can never be a swap
        // target.
        if (hidden.isNotEmpty()) item(key = "hidden") {
            Text("Hidden", style = NoopType.overline, color = Palette.textTertiary, modifier = Modifier.padding(top = 8.dp))
        }
        // Hidden rows use a "hidden:" prefix, so their keys never collide with shown rows' keys
        // and they get no drag handling.
        itemsIndexed(hidden, key = { _, item -> "hidden:$item" }) { _, item -> RowBody(item, isShown = false, dragging = false) }
    }
}

/** Puts every Today section back, in the default order. */
internal fun resetSections(shown: SnapshotStateList<TodaySection>, hidden: SnapshotStateList<TodaySection>): () -> Unit = {
    hidden.clear()
    shown.clear()
    shown.addAll(TodaySection.entries)
}

/**
 * Returns a callback that hands onSave copies of both lists as they are at the moment it runs.
 */
internal fun saveSections(
    onSave: (List<TodaySection>, List<TodaySection>) -> Unit,
    shown: SnapshotStateList<TodaySection>,
    hidden: SnapshotStateList<TodaySection>,
): () -> Unit = { onSave(shown.toList(), hidden.toList()) }

/** Puts every dashboard card back, in the default order. */
internal fun resetDashboardCards(shown: SnapshotStateList<DashboardCard>, hidden: SnapshotStateList<DashboardCard>) {
    // Nothing stays hidden after a reset.
    hidden.clear()
    shown.clear()
    // Declaration order of the enum is the default order.
    shown.addAll(DashboardCard.entries)
}

/** A section's mark in the layout editor. */
@Composable
internal fun TodaySection.preview() = Icon(
    when (this) {
        // The when is used as an expression, so every TodaySection needs a branch here.
        TodaySection.HERO -> Icons.Filled.Star
        TodaySection.LIVE_SESSION -> Icons.Filled.PlayArrow
        TodaySection.SYNTHESIS -> Icons.Filled.Info
        TodaySection.KEY_METRICS -> Icons.Filled.List
        TodaySection.WORKOUTS -> Icons.Filled.ThumbUp
        // The two heart-related sections share one icon.
        TodaySection.HEART_RATE, TodaySection.RECOVERY_VITALS -> Icons.Filled.Favorite
        // The two card sections share one icon.
        TodaySection.YOUR_CARDS, TodaySection.ADDED_CARDS -> Icons.Filled.Add
        TodaySection.MENSTRUAL_CYCLE -> Icons.Filled.DateRange
        TodaySection.JOURNAL -> Icons.Filled.Edit
    },
    contentDescription = null,
    tint = Palette.accent,
    modifier = Modifier.size(20.dp),
)

/** One Today editor in a dialog; dismissing it drops the unsaved edits. */
@Composable
internal fun TodayEditorDialog(open: MutableState<Boolean>, content: @Composable () -> Unit) =
    Dialog(onDismissRequest = { open.value = false }) {
        // Every editor appears on the same raised, rounded surface.
        Surface(color = Palette.surfaceRaised, shape = RoundedCornerShape(24.dp)) { content() }
    }
