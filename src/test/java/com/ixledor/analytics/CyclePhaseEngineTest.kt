/*
 * Tests CyclePhaseEngine.estimate, which takes period start days given in any order and a date,
 * and returns a phase, a cycle-day range and the next period window. The length is learned from
 * the gaps between starts, with the 55-day gap left out.
 */
package com.ixledor.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate

class CyclePhaseEngineTest {

    @Test
    fun phaseFollowsTheCycleDayAgainstTheLearnedLength() {
        val starts = listOf("2026-03-26", "2026-01-01", "2026-01-29", "2026-02-26", "2026-05-20")
        fun at(day: String) = CyclePhaseEngine.estimate(starts, LocalDate.parse(day))
        // 28-day cycles (the 2026-03-26 to 2026-05-20 gap is a missed log and not learned).
        assertEquals(CyclePhaseEngine.Phase.FOLLICULAR, at("2026-03-04").phase)
        val mid = at("2026-03-12")
        assertEquals(CyclePhaseEngine.Phase.PERI_OVULATORY, mid.phase)
        // 2026-02-26 is day 1, so 2026-03-12 is day 15.
        assertEquals(15, mid.cycleDayLow)
        // The window spans one day on either side of 2026-02-26 + 28 days = 2026-03-26.
        assertEquals(CyclePhaseEngine.Window("2026-03-25", "2026-03-27"), mid.nextPeriodWindow)
        assertEquals(CyclePhaseEngine.Phase.LUTEAL, at("2026-03-20").phase)
        // 2026-04-30 is 35 days after the 2026-03-26 start, past a learned 28-day cycle.
        assertEquals(CyclePhaseEngine.Phase.UNKNOWN, at("2026-04-30").phase)
        // One start gives a cycle day but no length yet; none gives nothing.
        val first = CyclePhaseEngine.estimate(listOf("2026-01-01"), LocalDate.parse("2026-01-05"))
        assertEquals(CyclePhaseEngine.Phase.LEARNING, first.phase)
        // 2026-01-01 to 2026-01-05 is cycle day 5.
        assertEquals(5, first.cycleDayHigh)
        assertNull(CyclePhaseEngine.estimate(emptyList(), LocalDate.parse("2026-01-05")).cycleDayLow)
    }
}
