package com.ixledor.ui

import java.util.Calendar

/**
 * Coarse part of the day, derived from the hour of the wall clock.
 */
internal enum class DayPart {
    Dawn, Day, Dusk, Night;

    companion object {
        /** Hours: dawn 05–08, day 08–17, dusk 17–20, night otherwise. Any hour is wrapped into 0..23. */
        fun current(hour: Int): DayPart {
            // Kotlin's % keeps the dividend's sign, so the second modulo is needed; e.g. hour -1
            // gives -1, then 23 (Night).
            val h = ((hour % 24) + 24) % 24
            return when (h) {
                in 5..7 -> Dawn
                in 8..16 -> Day
                in 17..19 -> Dusk
                else -> Night
            }
        }

        fun current(): DayPart = current(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
    }
}
