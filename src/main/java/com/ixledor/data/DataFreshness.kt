package com.ixledor.data

/**
 * Snapshot of what the local store holds: imported and computed day and sleep counts,
 * Apple day count, and the earliest and latest stored day.
 */
data class DataFreshness(
    val importedDays: Int = 0,
    val computedDays: Int = 0,
    val appleDays: Int = 0,
    val importedSleeps: Int = 0,
    val computedSleeps: Int = 0,
    val earliestDay: String? = null,
    val latestDay: String? = null,
) {
    /**
     * All counts are zero and both day bounds are null, matching a store with nothing stored.
     */
    companion object { val EMPTY = DataFreshness() }
}
