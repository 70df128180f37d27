/*
 * Orders sleep sessions by startTs, earliest first; equal starts compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryMergeSleepComparator : Comparator<SleepSession> {
    override fun compare(a: SleepSession, b: SleepSession): Int = compareValues(a.startTs, b.startTs)
}
