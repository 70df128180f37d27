/*
 * Checks SleepSessionDedup.planBank, which decides whether a new sleep session is stored and which
 * stored sessions it replaces, by start time.
 */
package com.ixledor.analytics

import com.ixledor.data.SleepSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SleepSessionDedupTest {

    private fun s(start: Long, end: Long, stages: String? = null, device: String = "oura-1") =
        SleepSession(deviceId = device, startTs = start, endTs = end, stagesJSON = stages)

    @Test
    fun aReanchoredNightReplacesOnlyLessCompleteCopies() {
        val night = s(1_000, 30_000, "[1,2,3]")
        val unstagedCopy = s(1_600, 30_000)
        val nap = s(40_000, 42_000)
        val otherRing = s(1_200, 30_000, device = "oura-2")
        // The unstaged copy on the same device overlaps and ends at the same time, so it is
        // superseded. The nap does not overlap the night. The copy from oura-2 is on another
        // device. The night matches itself by start. None of those three is replaced.
        val plan = SleepSessionDedup.planBank(night, listOf(unstagedCopy, nap, otherRing, night))
        assertTrue(plan.bank)
        assertEquals(setOf(1_600L), plan.supersededStarts)
        // A stored copy that is staged and as long wins; the new row is not banked.
        val weaker = s(1_600, 29_000, "[1]")
        val suppressed = SleepSessionDedup.planBank(weaker, listOf(night))
        assertFalse(suppressed.bank)
        assertTrue(suppressed.supersededStarts.isEmpty())
    }
}
