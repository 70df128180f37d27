package com.ixledor.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines the computed metric series flows and emits the merged union of their latest rows.
 */
class MetricSeriesComputedUnionCombine(
    private val flowArray: Array<Flow<List<MetricSeriesRow>>>
) : Flow<List<MetricSeriesRow>> {
    override suspend fun collect(collector: FlowCollector<List<MetricSeriesRow>>) {
        // Nothing is emitted until every flow has emitted once; after that, any new emission
        // re-merges the latest rows from all flows.
        combine(*flowArray) { rows ->
            WhoopRepository.mergeComputedSeriesUnion(rows.toList())
        }.collect(collector)
    }
}
