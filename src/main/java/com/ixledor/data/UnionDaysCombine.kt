package com.ixledor.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines the daily metric flows and emits their union by day, as built by
 * [WhoopRepository.unionByDay].
 */
class UnionDaysCombine(
    private val flowArray: Array<Flow<List<DailyMetric>>>
) : Flow<List<DailyMetric>> {
    override suspend fun collect(collector: FlowCollector<List<DailyMetric>>) {
        // Waits for one emission from each flow, then rebuilds the union whenever any flow emits
        // again.
        combine(*flowArray) { days ->
            WhoopRepository.unionByDay(days.toList())
        }.collect(collector)
    }
}
