/*
 * Orders daily metrics by their day value, ascending; equal days compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryMergeActivityFileStepsComparator : Comparator<DailyMetric> {
    override fun compare(a: DailyMetric, b: DailyMetric): Int = compareValues(a.day, b.day)
}
