package com.ixledor.analytics

import com.ixledor.data.HrSample
import kotlin.math.max

/** Active energy from heart rate (Keytel et al. 2005). */
object Calories {

    /** Samples further apart than this are not bridged. */
    const val MAX_GAP_S: Long = 60L

    /**
     * Active kcal of the HR samples: Keytel's kcal/min for the profile's sex, weight and age,
     * counted only above 30 % of the heart-rate reserve (resting HR 60 and HRmax 190 when
     * unknown). Null when nothing counts.
     */
    fun estimateDayCalories(hr: List<HrSample>, profile: UserProfile, maxHR: Double?, restingHR: Double?): Double? {
        val rest = restingHR ?: 60.0
        val reserve = max(1.0, (maxHR ?: StrainScorer.defaultMaxHR().toDouble()) - rest)
        val sorted = hr.filter { it.bpm in 30..220 }.sortedBy { it.ts }
        var kcal = 0.0
        for (i in 1 until sorted.size) {
            val dt = sorted[i].ts - sorted[i - 1].ts
            if (dt <= 0 || dt > MAX_GAP_S) continue
            val bpm = sorted[i].bpm.toDouble()
            if ((bpm - rest) / reserve < 0.3) continue
            kcal += max(0.0, kcalPerMinute(bpm, profile)) * dt / 60.0
        }
        return if (kcal > 0.0) Math.rint(kcal) else null
    }

    private fun kcalPerMinute(bpm: Double, p: UserProfile): Double {
        val male = (-55.0969 + 0.6309 * bpm + 0.1988 * p.weightKg + 0.2017 * p.age) / 4.184
        val female = (-20.4022 + 0.4472 * bpm - 0.1263 * p.weightKg + 0.074 * p.age) / 4.184
        return when (p.sex.lowercase()) {
            "male" -> male
            "female" -> female
            else -> (male + female) / 2.0
        }
    }
}
