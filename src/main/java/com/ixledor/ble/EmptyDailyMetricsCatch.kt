package com.ixledor.ble

import com.ixledor.data.DailyMetric
import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler that replaces a failed daily-metrics flow with an empty list.
 */
internal suspend fun FlowCollector<List<DailyMetric>>.emitEmptyDailyMetricsOnError(error: Throwable) {
    // The error is not rethrown; collectors receive an empty list instead.
    emit(emptyList())
}
