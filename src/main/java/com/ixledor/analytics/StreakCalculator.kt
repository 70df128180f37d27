package com.ixledor.analytics

/** Day streaks as the streak card shows them. */
object StreakCalculator {
    /** Days in the run that is still going, and in the longest run so far. */
    data class Streaks(val current: Int, val longest: Int)

    /**
     * The streaks of [days] (ISO dates with data) up to [today]. The current run ends today, or
     * yesterday while today has no data yet; a missing day ends a run.
     */
    fun of(days: Collection<String>, today: java.time.LocalDate): Streaks {
        val dates = days.mapNotNull { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }.filter { it <= today }.toSortedSet()
        var longest = 0
        var run = 0
        var prev: java.time.LocalDate? = null
        for (d in dates) {
            run = if (prev != null && prev.plusDays(1) == d) run + 1 else 1
            longest = maxOf(longest, run)
            prev = d
        }
        var current = 0
        var d = if (today in dates) today else today.minusDays(1)
        while (d in dates) { current++; d = d.minusDays(1) }
        return Streaks(current, longest)
    }
}
