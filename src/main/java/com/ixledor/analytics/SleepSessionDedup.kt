package com.ixledor.analytics

import com.ixledor.data.SleepSession

/**
 * Same-night duplicates of a sleep session: one night stored again under another start (the
 * source re-anchored its onset), told apart by how much of each other they cover.
 */
object SleepSessionDedup {

    /** Share of the shorter session the overlap must cover for two rows to be one night. */
    const val MIN_OVERLAP = 0.6

    /** Which stored rows a new row replaces, or that it should not be banked at all. */
    data class Plan(val bank: Boolean, val supersededStarts: Set<Long>)

    /** True when [a] and [b] are one device's same night. */
    fun isDuplicate(a: SleepSession, b: SleepSession): Boolean {
        if (a.deviceId != b.deviceId) return false
        val overlap = minOf(a.endTs, b.endTs) - maxOf(a.startTs, b.startTs)
        val shorter = minOf(a.endTs - a.startTs, b.endTs - b.startTs)
        return shorter > 0 && overlap >= MIN_OVERLAP * shorter
    }

    /**
     * Banks [row] unless a stored duplicate under another start is at least as complete; the
     * duplicates it beats are superseded. A stored row with [row]'s own start is the upsert's.
     */
    fun planBank(row: SleepSession, existing: List<SleepSession>): Plan {
        val dups = existing.filter { it.startTs != row.startTs && isDuplicate(row, it) }
        if (dups.any { completeness(it) >= completeness(row) }) return Plan(false, emptySet())
        return Plan(true, dups.map { it.startTs }.toSet())
    }

    /** Staged rows first, then the longer one. */
    private fun completeness(s: SleepSession): Pair<Int, Long> =
        (if (s.stagesJSON.isNullOrBlank()) 0 else 1) to (s.endTs - s.startTs)

    private operator fun Pair<Int, Long>.compareTo(o: Pair<Int, Long>): Int =
        compareValuesBy(this, o, { it.first }, { it.second })
}
