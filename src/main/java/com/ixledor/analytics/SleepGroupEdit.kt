package com.ixledor.analytics

import com.ixledor.data.SleepSession

/**
 * Applies one edited window to a night's group of fragments: fragments outside it are
 * dropped; the rest are clipped to it, the first one starting at the window start and the
 * last one ending at its end. A clipped fragment keeps its stored [SleepSession.startTs] (its
 * key) and carries the new start in [SleepSession.startTsAdjusted].
 */
object SleepGroupEdit {

    data class Plan(val clipped: List<SleepSession>, val dropped: List<SleepSession>)

    fun plan(group: List<SleepSession>, start: Long, end: Long): Plan {
        val (kept, dropped) = group.sortedBy { it.effectiveStartTs }
            .partition { it.effectiveStartTs < end && it.endTs > start }
        val clipped = kept.mapIndexed { i, s ->
            val newStart = if (i == 0) start else maxOf(s.effectiveStartTs, start)
            val newEnd = if (i == kept.lastIndex) end else minOf(s.endTs, end)
            s.copy(startTsAdjusted = newStart.takeIf { it != s.startTs }, endTs = newEnd, userEdited = true)
        }
        return Plan(clipped, dropped)
    }
}
