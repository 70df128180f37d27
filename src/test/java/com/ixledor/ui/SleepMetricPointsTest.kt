/*
 * Checks the pure functions behind the sleep metric chart: points built from daily metrics,
 * imported series and nap minutes, their cut to a range, and a value's formatting.
 */
package com.ixledor.ui

import com.ixledor.data.DailyMetric
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class SleepMetricPointsTest {
    private val today = LocalDate.now()
    private fun day(ago: Long) = today.minusDays(ago).toString()

    @Test
    fun pointsComeFromDaysOrTheImportedSeriesAndTheRangeCutsOldNights() {
        val days = listOf(
            DailyMetric("d", day(40), totalSleepMin = 400.0, efficiency = 0.9),
            DailyMetric("d", day(1), totalSleepMin = 420.0),
            DailyMetric("d", day(0), totalSleepMin = null),
        )
        // Naps add to a night's total; a day without sleep has no point.
        val asleep = buildSleepMetricPoints(days, "asleep", ImportedSleepSeries(), mapOf(day(1) to 30.0))
        // Day 0 has no total, so no point; day 1 reads 420 + 30 = 450.
        assertEquals(listOf(day(40) to 400.0, day(1) to 450.0), asleep)
        // Efficiency is stored as a fraction and charted as a percent.
        assertEquals(listOf(day(40) to 90.0), buildSleepMetricPoints(days, "efficiency", ImportedSleepSeries(), emptyMap()))
        val imported = ImportedSleepSeries(debtMin = mapOf(day(2) to 45.0, day(9) to 30.0))
        // Imported debt comes out oldest day first, whatever the map's order.
        assertEquals(listOf(day(9) to 30.0, day(2) to 45.0), buildSleepMetricPoints(days, "debt", imported, emptyMap()))

        // A month drops the night 40 days back; a quarter keeps both.
        assertEquals(listOf(day(1) to 450.0), filterSleepMetricPoints(asleep, SleepMetricRange.MONTH))
        assertEquals(asleep, filterSleepMetricPoints(asleep, SleepMetricRange.QUARTER))
        assertEquals("7h 30m", sleepMetricSpec("asleep").format(450.0))
    }
}
