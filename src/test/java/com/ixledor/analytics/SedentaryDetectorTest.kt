/*
 * Drives SedentaryDetector.evaluate through one still bout by feeding it four minutes of synthetic
 * gravity at chosen times. The returned nextState is carried between calls in the state field, so
 * the order of the at() calls matters. The test checks the first buzz at the threshold, the
 * re-nudge, the end of the bout on movement, the quiet period outside active hours, and the reset
 * when the device is off the wrist.
 */
package com.ixledor.analytics

import com.ixledor.data.GravitySample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SedentaryDetectorTest {
    private val config = SedentaryConfig(enabled = true, thresholdMinutes = 45, reNudgeMinutes = 30)
    private val noon = 1_709_294_400L // 2024-03-01 12:00 UTC
    private var state = SedentaryState()

    /** A check at [t] of the last four minutes of gravity, each step [step] g long. */
    private fun at(t: Long, step: Double = 0.0, worn: Boolean = true): Boolean {
        // There is one sample every 10 s over 240 s. The z value is 1.0 on each 20 s mark and 1.0
        // + step between them, so step 0.0 gives flat gravity and step 0.5 gives a jump every 10
        // s.
        val gravity = (0..240 step 10).map { GravitySample("s", t - 240 + it, 0.0, 0.0, if (it % 20 == 0) 1.0 else 1.0 + step) }
        return SedentaryDetector.evaluate(gravity, worn, t, 0, state, config).also { state = it.nextState }.shouldBuzz
    }

    @Test
    fun aStillBoutBuzzesAtItsThresholdAgainAfterTheReNudgeAndEndsOnMovementOrOffTheWrist() {
        assertFalse(at(noon))
        assertFalse(at(noon + 40 * 60))
        assertTrue(at(noon + 45 * 60))
        assertFalse(at(noon + 60 * 60))
        // This check falls 31 minutes after the buzz at minute 45, past the 30-minute re-nudge.
        // The check at minute 60, only 15 minutes after that buzz, stayed silent.
        assertTrue(at(noon + 76 * 60))
        assertFalse(at(noon + 77 * 60, step = 0.5))
        assertEquals(SedentaryState(), state)
        // Past the active hours (9:00 to 17:00) a long bout stays silent.
        state = SedentaryState(stillSince = noon + 5 * 3600)
        assertFalse(at(noon + 6 * 3600))
        assertFalse(at(noon + 6 * 3600, worn = false))
        assertEquals(SedentaryState(), state)
    }
}
