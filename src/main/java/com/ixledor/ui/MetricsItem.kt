package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class MetricsItem(
    private val metrics: List<MetricSpec>,
    private val selected: MetricSpec,
    private val selectedKey: MutableState<String?>,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * A pick only writes its key to selectedKey. The selected value is fixed for this instance.
     */
    @Composable
    override fun LazyItemScope.invoke() {
        // ── Metric picker ───────────────────────────────────────────────
        MetricDropdown(metrics, selected) { selectedKey.value = it }
    }
}
