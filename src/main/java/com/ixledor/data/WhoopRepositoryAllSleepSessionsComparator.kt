/*
 * Orders sleep sessions by effectiveStartTs, earliest first; equal starts compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryAllSleepSessionsComparator : Comparator<SleepSession> {
    override fun compare(a: SleepSession, b: SleepSession): Int = compareValues(a.effectiveStartTs, b.effectiveStartTs)
}
