/*
 * Orders RR intervals by ts alone, ascending, so equal timestamps count as ties.
 */
package com.ixledor.data

class WhoopRepositoryMergeRrSortedByComparator : Comparator<RrInterval> {
    override fun compare(a: RrInterval, b: RrInterval): Int = compareValues(a.ts, b.ts)
}
