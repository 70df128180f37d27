package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class ReadinessTrainingLoadTest {

    private fun days(n: Int, hrv: (Int) -> Double?, strain: (Int) -> Double?): List<DailyMetric> =
        (0 until n).map { i ->
            DailyMetric(deviceId = "d", day = LocalDate.of(2026, 3, 1).plusDays(i.toLong()).toString(), avgHrv = hrv(i), strain = strain(i))
        }

    @Test
    fun hrvAgainstTheWeekBeforeAndAcuteAgainstChronicLoad() {
        // Four steady weeks at strain 10, then a hard last week at 16; HRV 60 +/- 2, then three low nights.
        val hard = days(28, { i -> if (i >= 25) 48.0 else 60.0 + (i % 3 - 1) * 2.0 }, { i -> if (i >= 21) 16.0 else 10.0 })
        val a = ReadinessEngine.evaluateWithTrainingLoad(hard)
        assertEquals("2026-03-28", a.readiness.day)
        val hrv = a.readiness.hrv!!
        assertEquals(ReadinessTier.SUPPRESSED, hrv.tier)
        assertTrue(hrv.normalLowMs < hrv.baseline7Ms && hrv.baseline7Ms < hrv.normalHighMs)
        assertTrue(hrv.overreachingWatch)
        assertEquals(16.0, a.trainingLoad.acuteLoad!!, 1e-9)
        assertEquals((21 * 10.0 + 7 * 16.0) / 28, a.trainingLoad.chronicLoad!!, 1e-9)
        assertEquals(TrainingLoadEngine.Status.HIGH, a.trainingLoad.status)

        // A chosen earlier day is judged on the days before it only: a high night reads as primed.
        val earlier = ReadinessEngine.evaluateWithTrainingLoad(days(28, { i -> if (i == 10) 70.0 else 60.0 + (i % 3 - 1) * 2.0 }, { 10.0 }), "2026-03-11")
        assertEquals(ReadinessTier.PRIMED, earlier.readiness.hrv!!.tier)
        assertFalse(earlier.readiness.hrv!!.overreachingWatch)

        // After a week without HRV, the nights before it form no baseline.
        val gap = ReadinessEngine.evaluateWithTrainingLoad(days(28, { i -> if (i in 20..26) null else 60.0 }, { 10.0 }))
        assertNull(gap.readiness.hrv)

        // Too little history: three nights of HRV and a week of strain give no verdicts.
        val young = ReadinessEngine.evaluateWithTrainingLoad(days(7, { i -> if (i >= 3) 60.0 else null }, { 12.0 }))
        assertNull(young.readiness.hrv)
        assertNull(young.trainingLoad.ratio)
        assertEquals(TrainingLoadEngine.Status.INSUFFICIENT_DATA, young.trainingLoad.status)
    }
}
