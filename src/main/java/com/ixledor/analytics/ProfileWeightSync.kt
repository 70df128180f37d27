package com.ixledor.analytics

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Helper for syncing scale weight readings into the profile. Pure JVM — no
 * Android — so the selection logic is unit-testable.
 */
object ProfileWeightSync {
    /**
     * The single newest reading (by ISO-8601 `day`), or null when there are none.
     */
    fun newest(readings: List<WeightReading>): WeightReading? =
        readings.maxByOrNull { it.day }

    /**
     * UI caption for a reading's recording day ("9 Jul"). Fail-soft: a malformed
     * `day` is returned raw.
     */
    fun captionDate(day: String, locale: Locale = Locale.getDefault()): String {
        return try {
            // "d" has no zero padding and the month abbreviation follows the locale; day must be
            // ISO yyyy-MM-dd.
            LocalDate.parse(day).format(DateTimeFormatter.ofPattern("d MMM", locale))
        } catch (e: Throwable) {
            // Any parse or format failure shows the input unchanged.
            day
        }
    }
}
