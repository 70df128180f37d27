/*
 * Turns each list of daily metrics into a day-keyed map of the computed hrv_rr_overcount series,
 * spanning the list's first to last day, and emits an empty map for an empty list.
 */
package com.ixledor.ui

import com.ixledor.data.DailyMetric
import kotlinx.coroutines.flow.FlowCollector

class AppViewModelSpecialMap4Collector(
   private val downstream: FlowCollector<Map<String, Double>>,
   private val viewModel: AppViewModel) : FlowCollector<List<DailyMetric>> {
  override suspend fun emit(value: List<DailyMetric>) {
    val overcountByDay: Map<String, Double>
    // An empty list skips the repository query, since first() would throw on it.
    if (value.isEmpty()) {
      overcountByDay = emptyMap()
    } else {
      // Computed series covering the first to the last listed day, keyed by day.
      overcountByDay = viewModel.repository.metricSeriesComputedUnion(
        viewModel.deviceId, "hrv_rr_overcount", value.first().day, value.last().day
      ).associate { row -> row.day to row.value }
    }

    downstream.emit(overcountByDay)
  }
}
