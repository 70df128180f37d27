/*
 * Orders dismissed sleeps by endTs; passing b before a to compareValues reverses the ascending
 * order, and equal ends compare as zero.
 */
package com.ixledor.data

// Latest end time first.
class WhoopRepositoryDismissedSleepsComparator : Comparator<DismissedSleep> {
    override fun compare(a: DismissedSleep, b: DismissedSleep): Int = compareValues(b.endTs, a.endTs)
}
