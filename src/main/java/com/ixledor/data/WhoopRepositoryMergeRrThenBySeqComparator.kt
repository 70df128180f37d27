/*
 * Chains onto a previous comparator: its nonzero result stands, and only its ties are broken by
 * seq.
 */
package com.ixledor.data

class WhoopRepositoryMergeRrThenBySeqComparator(
    private val previousComparator: Comparator<RrInterval>,
) : Comparator<RrInterval> {
    /**
     * For a tie from the previous comparator, seq 7 against seq 3 returns positive, so seq 3 comes
     * first.
     */
    override fun compare(a: RrInterval, b: RrInterval): Int =
        previousComparator.compare(a, b).let { if (it != 0) it else compareValues(a.seq, b.seq) }
}
