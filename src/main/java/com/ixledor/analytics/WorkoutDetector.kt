package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.WorkoutRow

/**
 * Finds workouts in a day's heart rate: stretches above [INTENSITY_RESERVE] of the
 * heart-rate reserve, bridged across short dips, long enough and, where gravity was
 * recorded, with the wrist moving.
 */
object WorkoutDetector {

    /** Fraction of the HR reserve (above resting) an active sample must reach. */
    const val INTENSITY_RESERVE = 0.4
    /** Dips below the threshold up to this long stay inside one workout. */
    const val MAX_DIP_S: Long = 120L
    const val MIN_DURATION_S: Long = 10 * 60L
    /** Mean gravity-vector step per sample (g) a workout needs when gravity was recorded. */
    const val MIN_MOTION_G = 0.02

    /** How many candidates each stage let through. */
    data class DetectionFunnel(val candidates: Int, val longEnough: Int, val moving: Int, val threshold: Int)

    fun detect(
        hr: List<HrSample>,
        gravity: List<GravitySample>,
        restingHR: Double?,
        maxHR: Double?,
        age: Double?,
        profile: UserProfile,
        method: StrainScorer.Method,
        onFunnel: (DetectionFunnel) -> Unit,
    ): List<WorkoutRow> {
        val rest = restingHR ?: 60.0
        val hrMax = maxHR ?: age?.let { StrainScorer.tanakaHRmax(it) } ?: StrainScorer.defaultMaxHR().toDouble()
        val threshold = (rest + INTENSITY_RESERVE * (hrMax - rest)).toInt()
        val sorted = hr.filter { it.bpm in 30..220 }.sortedBy { it.ts }
        val spans = ArrayList<Pair<Long, Long>>()
        for (h in sorted) {
            if (h.bpm < threshold) continue
            val last = spans.lastOrNull()
            if (last != null && h.ts - last.second <= MAX_DIP_S) spans[spans.size - 1] = last.first to h.ts
            else spans.add(h.ts to h.ts)
        }
        val longEnough = spans.filter { it.second - it.first >= MIN_DURATION_S }
        val g = gravity.sortedBy { it.ts }
        val moving = longEnough.filter { (s, e) -> motionPerSample(g, s, e)?.let { it >= MIN_MOTION_G } ?: true }
        onFunnel(DetectionFunnel(spans.size, longEnough.size, moving.size, threshold))
        return moving.map { (s, e) ->
            val inside = sorted.filter { it.ts in s..e }
            WorkoutRow(
                deviceId = "",
                startTs = s,
                endTs = e,
                sport = "detected",
                source = "detected",
                durationS = (e - s).toDouble(),
                energyKcal = Calories.estimateDayCalories(inside, profile, hrMax, restingHR),
                avgHr = Math.round(inside.sumOf { it.bpm }.toDouble() / inside.size).toInt(),
                maxHr = inside.maxOf { it.bpm },
                strain = StrainScorer.strain(inside, hrMax, rest, method, profile.sex),
            )
        }
    }

    /** Mean gravity-vector step between consecutive samples in [s, e]; null without two samples. */
    private fun motionPerSample(g: List<GravitySample>, s: Long, e: Long): Double? {
        val inside = g.filter { it.ts in s..e }
        if (inside.size < 2) return null
        var total = 0.0
        for (i in 1 until inside.size) {
            val dx = (inside[i].x - inside[i - 1].x).toDouble()
            val dy = (inside[i].y - inside[i - 1].y).toDouble()
            val dz = (inside[i].z - inside[i - 1].z).toDouble()
            total += kotlin.math.sqrt(dx * dx + dy * dy + dz * dz)
        }
        return total / (inside.size - 1)
    }
}
