/*
 * Runs plain JVM tests, with no Android runner, of the insight helpers. It checks experiment
 * snapshots built from journal entries and daily recovery, the candidate list and its fallback
 * pick, and dose slopes blended with a prior. Every date is an offset from today, so the fixtures
 * hold on any run day.
 */
package com.ixledor.ui

import com.ixledor.analytics.DoseResponsePriors
import com.ixledor.analytics.DosedBehavior
import com.ixledor.data.DailyMetric
import com.ixledor.data.JournalEntry
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InsightsExperimentTest {
    private val today = LocalDate.now()
    private fun day(offset: Long) = today.plusDays(offset).toString()

    @Test
    fun anExperimentComparesTheMorningsAfterYesDaysWithTheBaseline() {
        // Started 9 days ago for 7 days, with a 3-day baseline before it.
        val journal = listOf(
            JournalEntry(JOURNAL_DEVICE_ID, day(-9), "walk", true),
            JournalEntry(JOURNAL_DEVICE_ID, day(-8), "walk", false),
            JournalEntry(JOURNAL_DEVICE_ID, day(-7), "walk", true),
            // After the 7 days: not counted.
            JournalEntry(JOURNAL_DEVICE_ID, day(-1), "walk", true),
            JournalEntry(JOURNAL_DEVICE_ID, day(0), "walk", false),
        )
        // The baseline days −12…−10 average (50+52+54)/3 = 52. The yes days −9 and −7 are followed
        // by mornings −8 and −6, averaging (60+64)/2 = 62. Day −7's 90 and day 0's 99 fall outside
        // both sets.
        val charge = mapOf(-12L to 50.0, -11L to 52.0, -10L to 54.0, -8L to 60.0, -6L to 64.0, -7L to 90.0, 0L to 99.0)
        val model = insightModel(journal, charge.map { (d, v) -> DailyMetric("", day(d), recovery = v) })
        val snap = buildExperimentSnapshot(model, model.behaviours, day(-9), Outcome.Recovery, "walk", 7, 3)!!
        assertEquals(52.0, snap.baselineMean!!, 1e-9)
        assertEquals(62.0, snap.experimentMean!!, 1e-9)
        assertEquals(2, snap.yesDays)
        // The start day −9 counts as day 1, so today is day 10, past the 7-day length.
        assertEquals(10, snap.dayNumber)
        assertTrue(snap.complete)
        // Today's journal entry is a no.
        assertEquals(false, snap.loggedToday)
        // An empty start date gives no snapshot.
        assertNull(buildExperimentSnapshot(model, model.behaviours, "", Outcome.Recovery, "walk", 7, 3))
    }

    @Test
    fun candidatesLeaveOutHiddenQuestionsAndThePickFallsBackToTheFirst() {
        val candidates = experimentCandidates(mapOf("walk" to setOf(day(0)), "beer" to emptySet()), listOf("sauna"), listOf("beer"), "yoga")
        // "beer", named in the third argument, is left out even though it has a journal key.
        assertEquals(listOf("sauna", "walk", "yoga"), candidates)
        assertEquals("walk", resolveExperimentBehaviour(candidates, "walk"))
        // "beer" is not a candidate, so the pick falls back to the first, "sauna".
        assertEquals("sauna", resolveExperimentBehaviour(candidates, "beer"))
        assertNull(resolveExperimentBehaviour(emptyList(), "walk"))
        assertEquals(ExperimentLength.TwoWeeks, ExperimentLength.fromDays(10))
    }

    @Test
    fun aDoseSlopeLeansOnThePriorUntilThereAreDaysAndStaysInItsClamps() {
        val prior = DoseResponsePriors.prior(DosedBehavior.ALCOHOL)!!
        // With no days, the prior's slope is returned with 0 days counted.
        assertEquals(-5.0 to 0, doseSlope(prior, emptyMap(), emptyMap()))
        // Doses 0 to 4 on days −10…−6, each followed next day by an outcome 10 lower, for a slope
        // of −10.
        val doses = (0..4).associate { day(-10L + it) to it.toDouble() }
        val falling = (0..4).associate { day(-9L + it) to 70.0 - 10 * it }
        // Own slope -10 over 5 days, weighed with the prior's -5 as 5 days.
        assertEquals(-7.5, doseSlope(prior, doses, falling).first, 1e-9)
        // An own slope of +20 blends to (5×20 + 5×−5)/10 = 7.5, but the result equals clampHigh,
        // with 5 days counted.
        val rising = (0..4).associate { day(-9L + it) to 70.0 + 20 * it }
        assertEquals(prior.clampHigh to 5, doseSlope(prior, doses, rising))
    }
}
