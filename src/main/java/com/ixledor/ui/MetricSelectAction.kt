/*
 * Works as a one-argument callback that writes both the shared metric state and the window state
 * on each call.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import kotlin.ranges.LongRange

// Selects a metric and resets the zoom window.
internal class MetricSelectAction(
    private val metricState: MutableState<TimelineMetric>,
    private val windowState: MutableState<LongRange?>,
) : (TimelineMetric) -> Unit {
    override fun invoke(metric: TimelineMetric) {
        metricState.value = metric
        // Null drops any zoom range kept from the previous metric.
        windowState.value = null
    }
}
