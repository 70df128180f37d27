/*
 * Turns each nullable upstream value into a non-null strap id through effectiveActiveStrapId with
 * the view model's device id, then emits it downstream.
 */
package com.ixledor.ui

import kotlinx.coroutines.flow.FlowCollector

class AppViewModelSpecialMap3Collector(
    private val downstream: FlowCollector<String>,
    private val viewModel: AppViewModel) : FlowCollector<String?> {
  override suspend fun emit(value: String?) {
    val strapId: String = effectiveActiveStrapId(value, viewModel.deviceId)
    downstream.emit(strapId)
  }
}
