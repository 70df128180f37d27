/*
 * Shrinks a detected sleep session to the span between its first and last still epoch. Per-epoch
 * motion comes from SleepStager.sessionEpochMotion, and step epochs come from rises of the step
 * counter inside the session. The stage segments are then clipped to the new span and efficiency
 * is recomputed from them.
 */
package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.StepSample

/**
 * Trims a detected session's edges where the wrist was already moving: epochs at either
 * end with steps, or with motion above [SleepStager.STILL_MOTION_G], are cut off.
 */
object WakeMotionRefinement {

    fun refine(sleep: DetectedSleep, gravity: List<GravitySample>, steps: List<StepSample>): DetectedSleep {
        val motion = SleepStager.sessionEpochMotion(sleep.start, sleep.end, gravity)
        val stepEpochs = steps.sortedBy { it.ts }.zipWithNext()
            .filter { (a, b) -> b.counter > a.counter && b.ts >= sleep.start && b.ts < sleep.end }
            .mapTo(HashSet()) { (_, b) -> (b.ts - sleep.start) / SleepStager.EPOCH_S }
        // The epoch count rounds up, so a trailing partial epoch still counts. An epoch with no
        // motion value counts as still.
        val n = ((sleep.end - sleep.start + SleepStager.EPOCH_S - 1) / SleepStager.EPOCH_S).toInt()
        fun awake(i: Int) = i.toLong() in stepEpochs || (motion.getOrNull(i) ?: 0.0) >= SleepStager.STILL_MOTION_G
        var first = 0
        while (first < n && awake(first)) first++
        var last = n - 1
        // This scan stops at first, so the trimmed span always keeps at least the first still
        // epoch.
        while (last > first && awake(last)) last--
        if (first >= n) return sleep
        val start = sleep.start + first * SleepStager.EPOCH_S
        // This clamp is needed because the last epoch may be partial and reach past the original
        // end.
        val end = minOf(sleep.end, sleep.start + (last + 1) * SleepStager.EPOCH_S)
        if (start == sleep.start && end == sleep.end) return sleep
        val stages = sleep.stages.filter { it.end > start && it.start < end }
            .map { it.copy(start = maxOf(it.start, start), end = minOf(it.end, end)) }
        val asleep = stages.filter { it.stage != "wake" }.sumOf { it.end - it.start }
        return sleep.copy(start = start, end = end, stages = stages, efficiency = asleep.toDouble() / (end - start))
    }
}
