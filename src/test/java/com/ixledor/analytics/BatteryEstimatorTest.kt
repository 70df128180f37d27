package com.ixledor.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BatteryEstimatorTest {

    @Test
    fun drainIsFittedSinceTheLastChargeElseRated() {
        // Draining at 2 %/h, a charge to 90 %, then 1 %/h for six hours.
        val before = (0..5).map { it * 3600L to 50.0 - 2 * it }
        val after = (0..6).map { 20 * 3600L + it * 3600L to 90.0 - it }
        val e = BatteryEstimator.estimate((after + before).shuffled(java.util.Random(2)), 108.0)!!
        assertTrue(e.fitted)
        assertEquals(1.0, e.drainPctPerHour, 1e-9)
        assertEquals(84.0, e.hoursRemaining, 1e-9)
        assertEquals(79.0, BatteryEstimator.usableRemainingHours(e), 1e-9)
        // One reading: the rated runtime of a full charge sets the drain.
        val rated = BatteryEstimator.estimate(listOf(0L to 50.0), 200.0)!!
        assertFalse(rated.fitted)
        assertEquals(100.0, rated.hoursRemaining, 1e-9)
        assertNull(BatteryEstimator.estimate(emptyList(), 108.0))
    }
}
