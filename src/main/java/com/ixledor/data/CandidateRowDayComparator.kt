package com.ixledor.data

import java.util.Comparator

// Orders candidate rows by day, ascending.
class CandidateRowDayComparator<T> : Comparator<WhoopRepository.CandidateRow> {
    /**
     * Only the day is compared, so rows on the same day compare equal.
     */
    override fun compare(a: WhoopRepository.CandidateRow, b: WhoopRepository.CandidateRow): Int =
        compareValues(a.day, b.day)
}
