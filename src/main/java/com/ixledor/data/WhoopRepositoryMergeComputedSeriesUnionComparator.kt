/*
 * Orders metric series rows by their day value, ascending; equal days compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryMergeComputedSeriesUnionComparator : Comparator<MetricSeriesRow> {
    override fun compare(a: MetricSeriesRow, b: MetricSeriesRow): Int = compareValues(a.day, b.day)
}
