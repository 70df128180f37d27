/*
 * Formats an axis label as the metric's formatted text before its first space, cut to at most
 * seven characters.
 */
package com.ixledor.ui

internal class AxisLabelFormatter(private val metric: MetricSpec) : (Double) -> String {
  override fun invoke(value: Double): String = metric.format(value).substringBefore(' ').take(7)
}
