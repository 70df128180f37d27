/*
 * Orders heart-rate buckets by their bucket value, ascending; equal buckets compare as zero.
 */
package com.ixledor.data

class WhoopRepositoryMergeHrBucketsComparator : Comparator<HrBucket> {
    override fun compare(a: HrBucket, b: HrBucket): Int = compareValues(a.bucket, b.bucket)
}
