package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import org.junit.Assert.assertEquals
import org.junit.Test

class NapDetectorTest {
    private val t0 = 1_700_000_040L

    /** Six hours at 70 bpm moving, with [napMin] still minutes at 55 bpm starting at minute 60. */
    private fun day(napMin: Int): Pair<List<HrSample>, List<GravitySample>> {
        val hr = mutableListOf<HrSample>()
        val g = mutableListOf<GravitySample>()
        for (s in 0 until 360 * 60 step 10) {
            val napping = s / 60 in 60 until 60 + napMin
            hr += HrSample("d", t0 + s, if (napping) 55 else 70)
            val wobble = if (napping) 0.0 else if (s / 10 % 2 == 0) 0.3 else -0.3
            g += GravitySample("d", t0 + s, wobble, 0.0, 1.0)
        }
        return hr to g
    }

    @Test
    fun aStillLowHeartRateStretchOfNapLengthIsANap() {
        val (hr, g) = day(40)
        val d = NapDetector.detect(hr, g, NapConfig(enabled = true))
        assertEquals(NapVerdict.NAP, d.verdict)
        val nap = d.candidate!!
        // Smoothing blurs the edges by a minute at most.
        assertEquals(40.0, nap.durationS / 60.0, 2.0)
        assertEquals(t0 + 60 * 60.0, nap.start.toDouble(), 120.0)
        assertEquals(55, nap.meanHr)
    }

    @Test
    fun tooLongOrSwitchedOffIsNoNap() {
        val (hr, g) = day(40)
        assertEquals(NapDecision(NapVerdict.DISABLED, null), NapDetector.detect(hr, g, NapConfig()))
        // Two hours still is a night's sleep, not a nap.
        val (hr2, g2) = day(110)
        assertEquals(NapVerdict.NONE, NapDetector.detect(hr2, g2, NapConfig(enabled = true)).verdict)
        // Without motion samples stillness can't be told.
        assertEquals(NapVerdict.NONE, NapDetector.detect(hr, emptyList(), NapConfig(enabled = true)).verdict)
    }
}
