/*
 * Click handler for one metric option that passes the metric's key to onSelect and then collapses
 * the dropdown.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class MetricOptionClick(
  private val onSelect: (String) -> Unit,
  private val metric: MetricSpec,
  private val expanded: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() { onSelect(metric.key); expanded.value = false }
}
