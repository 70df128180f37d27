/*
 * Wraps a nullable string flow so that each collection sends every upstream value through a new
 * AppViewModelSpecialMap3Collector before it reaches the caller.
 */
package com.ixledor.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppViewModelSpecialMap3Flow(
   private val upstream: Flow<String?>,
   private val viewModel: AppViewModel) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    upstream.collect(AppViewModelSpecialMap3Collector(collector, viewModel))
  }
}
