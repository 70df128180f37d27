/*
 * Looks up a metric's title, and getValue throws when the map lacks it.
 */
package com.ixledor.ui

internal class KeyMetricTitleLookup(
    private val titles: Map<KeyMetric, String>,
) : Function1<KeyMetric, String> {
    override fun invoke(metric: KeyMetric): String = titles.getValue(metric)
}
