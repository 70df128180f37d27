package com.ixledor.ingest

import androidx.health.connect.client.records.DistanceRecord
import kotlin.jvm.internal.Ref

/**
 * Folds a distance record into a meter total for the workout window [ws, we].
 * When the record has a duration, it contributes `distance × overlap / duration`.
 * A zero-duration record is treated as a point event at its start and counts in full
 * only when it lies within the window widened by 300 seconds on each side.
 */
internal class HealthConnectDistanceOverlap(
    private val we: Long,
    private val ws: Long,
    private val meters: Ref.DoubleRef,
) : (DistanceRecord) -> Unit {
    override fun invoke(d: DistanceRecord) {
        val rs = d.startTime.epochSecond
        val re = d.endTime.epochSecond
        val overlap = (minOf(re, we) - maxOf(rs, ws)).coerceAtLeast(0L)
        meters.element += when {
            // Prorated: a 1000 m record over 0–100 s against window 50–200 overlaps 50 s, so it
            // adds 500 m.
            re > rs && overlap > 0L -> d.distance.inMeters * (overlap.toDouble() / (re - rs).toDouble())
            // Zero or reversed duration can't be prorated, so only the start point is tested.
            re <= rs -> {
                val ws2 = ws - 300L
                val we2 = we + 300L
                if (rs in ws2..we2) d.distance.inMeters else 0.0
            }
            else -> 0.0
        }
    }
}
