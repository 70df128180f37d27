/*
 * Lazy-list item that renders the deep-timeline entry; a click sets the shared showDeepTimeline
 * flag to true, and nothing here sets it back.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Lazy-list items

internal class DeepTimelineItem(
    private val showDeepTimeline: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // ── Entry to the deep timeline view ─────────────────────────────
        DeepTimelineEntry(onClick = { showDeepTimeline.value = true })
    }
}
