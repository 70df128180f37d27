/*
 * Chains onto a previous comparator: its nonzero result stands, and only its ties are broken by
 * rrMs.
 */
package com.ixledor.data

class WhoopRepositoryMergeRrThenByRrMsComparator(
    private val previousComparator: Comparator<RrInterval>,
) : Comparator<RrInterval> {
    /**
     * For a tie from the previous comparator, rrMs 800 against 950 returns negative, so the
     * shorter interval sorts first.
     */
    override fun compare(a: RrInterval, b: RrInterval): Int =
        previousComparator.compare(a, b).let { if (it != 0) it else compareValues(a.rrMs, b.rrMs) }
}
