/*
 * Wraps a metric's format function as a plain (Double) -> String callback.
 */
package com.ixledor.ui

internal class MetricFormatter(private val metric: MetricSpec) : (Double) -> String {
  override fun invoke(value: Double): String = metric.format(value)
}
