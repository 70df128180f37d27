package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Lazy-list items

private class DeepTimelineItem(
    private val showDeepTimeline: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * Tapping only sets the flag, and whoever reads showDeepTimeline decides what opens.
     */
    @Composable
    override fun LazyItemScope.invoke() {
        // ── Entry to the deep timeline view ─────────────────────────────
        DeepTimelineEntry(onClick = { showDeepTimeline.value = true })
    }
}
