/*
 * Chains onto a previous comparator: its nonzero result stands, and only its ties are broken by
 * ord.
 */
package com.ixledor.data

class WhoopRepositoryMergeRrThenByOrdComparator(
    private val previousComparator: Comparator<RrInterval>,
) : Comparator<RrInterval> {
    /**
     * With equal ts under the previous comparator, ord 1 against ord 2 returns negative, so ord 1
     * comes first.
     */
    override fun compare(a: RrInterval, b: RrInterval): Int =
        previousComparator.compare(a, b).let { if (it != 0) it else compareValues(a.ord, b.ord) }
}
