package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay

/** The Sleep screen's section order the user dragged, kept by raw key; sections it lacks follow in default order. */
internal object SleepSectionOrder {
    private const val KEY = "sleep.sectionOrder"

    fun load(ctx: Context): List<SleepSection> {
        val saved = NoopPrefs.of(ctx).getString(KEY, null).orEmpty().split(',').mapNotNull { SleepSection.fromRaw(it) }.distinct()
        return saved + (SleepSection.defaultOrder - saved.toSet())
    }

    fun save(ctx: Context, order: List<SleepSection>) =
        NoopPrefs.of(ctx).edit().putString(KEY, order.joinToString(",") { it.raw }).apply()
}

/** While a section is dragged: swaps it past each section its midpoint crosses, and scrolls at the list's edges. */
@Composable
internal fun SleepSectionDragEffects(listState: LazyListState, drag: SleepSectionDragState, order: MutableState<List<SleepSection>>) {
    LaunchedEffect(drag) {
        snapshotFlow { drag.key to drag.distance }.collect {
            swapTargetForDraggedSleepSection(listState, drag, order.value)?.let { (dragged, target) ->
                order.value = order.value.movedSleepSection(dragged, target)
            }
        }
    }
    LaunchedEffect(drag.key) {
        while (drag.key != null) {
            if (drag.autoScrollPxPerSecond != 0f) listState.scrollBy(drag.autoScrollPxPerSecond / 60f)
            delay(16)
        }
    }
}
