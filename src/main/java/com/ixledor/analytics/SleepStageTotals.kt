package com.ixledor.analytics

/**
 * Night-level aggregation of sleep fragments: stage minutes of a stored timeline, the
 * main-night group among a day's sessions, and the awake gaps between its fragments.
 */
object SleepStageTotals {

    /** Fragments closer than this belong to the same night. */
    const val MAIN_GROUP_GAP_S: Long = 2 * 3600L

    /** One sleep fragment, epoch seconds. */
    data class NightBlock(val start: Long, val end: Long)

    /** Stage minutes of one timeline; [asleep] is deep + rem + light, [inBed] every staged minute. */
    data class Totals(val deep: Double, val rem: Double, val light: Double, val wake: Double) {
        val asleep: Double get() = deep + rem + light
        val inBed: Double get() = asleep + wake
    }

    /** Stage minutes of a stagesJSON blob, or null when it holds no decodable segment. */
    fun minutes(stagesJSON: String?): Totals? {
        val segs = AnalyticsEngine.decodeStages(stagesJSON)
        if (segs.isEmpty()) return null
        val byStage = HashMap<String, Double>()
        for (s in segs) {
            if (s.end > s.start) byStage[s.stage] = (byStage[s.stage] ?: 0.0) + (s.end - s.start) / 60.0
        }
        return Totals(byStage["deep"] ?: 0.0, byStage["rem"] ?: 0.0, byStage["light"] ?: 0.0, byStage["wake"] ?: 0.0)
    }

    /**
     * Indices (into [blocks]) of the main night: fragments are chained into groups while the
     * gap to the next one is at most [MAIN_GROUP_GAP_S]; the group with the most sleep time
     * wins. With a [habitualMidsleepSec] (local seconds after midnight), any group holding at
     * least half the longest group's time whose mid-sleep lies nearer the habit wins instead.
     * Null when there are no blocks.
     */
    fun mainNightGroupIndices(
        blocks: List<NightBlock>,
        tzOffsetSeconds: Long,
        habitualMidsleepSec: Long?,
    ): List<Int>? {
        if (blocks.isEmpty()) return null
        val order = blocks.indices.sortedBy { blocks[it].start }
        val groups = mutableListOf(mutableListOf(order.first()))
        var groupEnd = blocks[order.first()].end
        for (i in order.drop(1)) {
            val b = blocks[i]
            if (b.start - groupEnd <= MAIN_GROUP_GAP_S) groups.last().add(i) else groups.add(mutableListOf(i))
            groupEnd = maxOf(groupEnd, b.end)
        }
        fun duration(g: List<Int>): Long = g.sumOf { blocks[it].end - blocks[it].start }
        val longest = groups.maxBy { duration(it) }
        if (habitualMidsleepSec == null) return longest
        fun habitDistance(g: List<Int>): Long {
            val start = g.minOf { blocks[it].start }
            val end = g.maxOf { blocks[it].end }
            val mid = Math.floorMod((start + end) / 2 + tzOffsetSeconds, 86400L)
            val d = Math.floorMod(mid - habitualMidsleepSec, 86400L)
            return minOf(d, 86400L - d)
        }
        return groups.filter { duration(it) * 2 >= duration(longest) }.minBy { habitDistance(it) }
    }

    /** Total seconds between consecutive fragments (sorted by start); overlaps count as 0. */
    fun interFragmentAwakeSeconds(fragments: List<Pair<Long, Long>>): Double {
        val sorted = fragments.sortedBy { it.first }
        var total = 0.0
        var reach = sorted.firstOrNull()?.second ?: return 0.0
        for (f in sorted.drop(1)) {
            if (f.first > reach) total += (f.first - reach).toDouble()
            reach = maxOf(reach, f.second)
        }
        return total
    }
}
