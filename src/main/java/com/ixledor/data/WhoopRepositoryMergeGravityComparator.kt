/*
 * Orders gravity samples by timestamp, ascending; samples with equal ts compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryMergeGravityComparator : Comparator<GravitySample> {
    override fun compare(a: GravitySample, b: GravitySample): Int = compareValues(a.ts, b.ts)
}
