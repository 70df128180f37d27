/*
 * Steps SleepWatcher through heart-rate readings, checking that it fires once on a rise over the
 * lowest reading and that reset clears it.
 */
package com.ixledor.ble

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SleepWatcherTest {
    @Test
    fun theWakeDetectorFiresOnceOnARiseAboveTheTroughAfterEnoughReadings() {
        val w = SleepWatcher(riseBpm = 8, minSamples = 3)
        assertFalse(w.shouldWake(0)) // no reading
        assertFalse(w.shouldWake(52))
        assertFalse(w.shouldWake(61)) // a rise, but too few readings yet
        assertFalse(w.shouldWake(53))
        // The rise of 9 bpm over the trough of 52 meets riseBpm 8, and enough readings have now
        // been seen.
        assertTrue(w.shouldWake(61))
        assertFalse(w.shouldWake(70)) // fires once a window
        assertEquals(52, w.trough)
        w.reset()
        assertNull(w.trough)
        assertFalse(w.hasFired)
    }
}
