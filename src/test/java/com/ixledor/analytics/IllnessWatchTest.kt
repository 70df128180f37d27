package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate

class IllnessWatchTest {

    /** [n] days at RHR 55 / resp 14.5 (small wobble); [sick] overrides the newest days' values. */
    private fun history(n: Int, sick: Map<Int, Pair<Int, Double>> = emptyMap()): List<DailyMetric> =
        (0 until n).map { i ->
            val (rhr, resp) = sick[n - 1 - i] ?: ((55 + i % 2) to 14.5 + (i % 3) * 0.1)
            DailyMetric(deviceId = "d", day = LocalDate.of(2026, 1, 1).plusDays(i.toLong()).toString(), restingHr = rhr, avgHrv = 60.0, respRateBpm = resp)
        }.shuffled(java.util.Random(1))

    @Test
    fun flagsOnlyASustainedRiseOfTwoSignalsAgainstBaseline() {
        // Both of the last two nights: RHR +8 and breathing +2 per minute.
        assertEquals("rhr+resp", IllnessWatch.evaluate(history(20, mapOf(0 to (63 to 16.5), 1 to (63 to 16.5)))))
        // One bad night is not sustained.
        assertNull(IllnessWatch.evaluate(history(20, mapOf(0 to (63 to 16.5)))))
        // Heart rate alone (say, after a late meal) is one signal.
        assertNull(IllnessWatch.evaluate(history(20, mapOf(0 to (63 to 14.5), 1 to (63 to 14.5)))))
        // Under two weeks of history the watch stays quiet.
        assertNull(IllnessWatch.evaluate(history(13, mapOf(0 to (63 to 16.5), 1 to (63 to 16.5)))))
    }
}
