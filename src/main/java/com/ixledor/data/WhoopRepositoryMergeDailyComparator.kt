/*
 * Orders daily metrics by day, ascending, comparing the day values with compareValues.
 */
package com.ixledor.data

class WhoopRepositoryMergeDailyComparator : Comparator<DailyMetric> {
    override fun compare(a: DailyMetric, b: DailyMetric): Int = compareValues(a.day, b.day)
}
