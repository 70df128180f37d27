/*
 * Adapts a flow of daily metric lists into a flow of day-to-overcount maps, giving each collection
 * its own AppViewModelSpecialMap4Collector.
 */
package com.ixledor.ui

import com.ixledor.data.DailyMetric
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppViewModelSpecialMap4Flow(
   private val upstream: Flow<List<DailyMetric>>,
   private val viewModel: AppViewModel) : Flow<Map<String, Double>> {
  override suspend fun collect(collector: FlowCollector<Map<String, Double>>) {
    upstream.collect(AppViewModelSpecialMap4Collector(collector, viewModel))
  }
}
