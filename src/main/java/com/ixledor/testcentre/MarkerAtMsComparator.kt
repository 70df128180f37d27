/*
 * Orders markers by atMs ascending, so earlier markers sort first.
 */
package com.ixledor.testcentre

internal class MarkerAtMsComparator : Comparator<GroundTruthCollector.Marker> {
    override fun compare(a: GroundTruthCollector.Marker, b: GroundTruthCollector.Marker): Int =
        compareValues(a.atMs, b.atMs)
}
