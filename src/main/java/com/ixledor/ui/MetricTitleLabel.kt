package com.ixledor.ui

// Labels a timeline metric by its title.
internal object MetricTitleLabel : (TimelineMetric) -> String {
    /**
     * Returns the title unchanged, with no formatting or fallback.
     */
    override fun invoke(metric: TimelineMetric): String = metric.title
}
