/*
 * Lazy-list item holding the metric picker; it hands the metric list and current selection to
 * MetricDropdown and stores each chosen key in selectedKey.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MetricsItem(
    private val metrics: List<MetricSpec>,
    private val selected: MetricSpec,
    private val selectedKey: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // ── Metric picker ───────────────────────────────────────────────
        MetricDropdown(metrics, selected) { selectedKey.value = it }
    }
}
