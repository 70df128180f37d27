/*
 * Tests DaytimeStress.analyze over three bins sampled every 5 s. The calm first bin has
 * alternating beats and a low heart rate, the tense second bin has steady beats and a high rate,
 * and the third is as tense but moves the wrist. With maskActivity on, the moving bin gets no
 * level and is counted in activityMaskedHours; with it off, it is scored like the tense bin.
 */
package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.RrInterval
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DaytimeStressTest {

    @Test
    fun scoresCalmAndTenseBinsAndMasksMovingOnes() {
        val bin = DaytimeStress.BIN_S
        val hr = ArrayList<HrSample>(); val rr = ArrayList<RrInterval>(); val g = ArrayList<GravitySample>()
        // One sample of each kind every 5 s across three bins.
        for (t in 0 until 3 * bin step 5) {
            val b = t / bin
            // 60 bpm in the calm bin and 84 bpm in the other two.
            hr += HrSample("d", t, if (b == 0L) 60 else 84)
            // Calm: beats alternate 950/1050 ms (rMSSD 100); tense: steady 714 ms (rMSSD 0).
            rr += RrInterval("d", t, if (b == 0L) (if (t / 5 % 2 == 0L) 950 else 1050) else 714, t.toInt())
            // The third bin swings the wrist.
            g += GravitySample("d", t, if (b == 2L && t / 5 % 2 == 0L) 0.5 else 0.0, 0.0, 1.0)
        }
        val r = DaytimeStress.analyze(hr, rr, g, 0L, DaytimeStress.Mode.POPULATION, maskActivity = true)
        assertEquals(listOf(0L, bin, 2 * bin), r.timeline.map { it.startTs })
        assertEquals(0.0, r.timeline[0].level!!, 1e-9)
        assertEquals(DaytimeStress.MAX_LEVEL, r.timeline[1].level!!, 1e-9)
        // The moving bin has no level.
        assertNull(r.timeline[2].level)
        assertTrue(r.timeline[2].maskedForActivity)
        // The single masked bin counts as one masked hour.
        assertEquals(1, r.activityMaskedHours)
        // Unmasked, the moving bin is scored like the rest.
        val open = DaytimeStress.analyze(hr, rr, g, 0L, DaytimeStress.Mode.POPULATION, maskActivity = false)
        // Unmasked, the moving bin gets the maximum level like the tense bin.
        assertEquals(DaytimeStress.MAX_LEVEL, open.timeline[2].level!!, 1e-9)
        assertEquals(0, open.activityMaskedHours)
    }
}
