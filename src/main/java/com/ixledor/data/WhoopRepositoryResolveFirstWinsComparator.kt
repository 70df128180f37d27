/*
 * Orders resolved metric points by day, ascending; points on the same day compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryResolveFirstWinsComparator : Comparator<WhoopRepository.ResolvedMetricPoint> {
    override fun compare(a: WhoopRepository.ResolvedMetricPoint, b: WhoopRepository.ResolvedMetricPoint): Int = compareValues(a.day, b.day)
}
