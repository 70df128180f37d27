/*
 * Orders heart-rate samples by timestamp, ascending; equal timestamps compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryMergeHrComparator : Comparator<HrSample> {
    override fun compare(a: HrSample, b: HrSample): Int = compareValues(a.ts, b.ts)
}
