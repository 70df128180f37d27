package com.ixledor.analytics

import com.ixledor.data.GravitySample
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Derives a daily step estimate from the day's summed gravity delta (wrist-movement signal),
 * scaled by a per-user steps-per-motion coefficient.
 *
 * The coefficient is never invented: the engine only activates once it has enough days where
 * *both* signals are present, and falls back to an explicit "calibrating" state until then.
 * A manual override coefficient, when set, takes precedence.
 *
 * Pure JVM object, no Android dependencies, so it's unit-testable directly.
 */
object StepsEstimateEngine {

    /** A day can only contribute to calibration once its total motion intensity is at least
     *  this floor — below it there's too little movement for a ratio to mean anything
     *  (e.g. a day entirely off-wrist). The same floor gates [estimate]. */
    const val MIN_MOTION_FOR_FIT = 1.0

    /** Usable calibration days required before leaving "calibrating". */
    const val MIN_CALIBRATION_DAYS = 3

    /** How many independent days it takes to reach this engine's strongest confidence. */
    const val GOOD_CALIBRATION_DAYS = 14

    /** Upper bound for an estimated day's step count. */
    const val MAX_DAILY_STEPS = 60_000

    /** What [status] decides the engine is doing for a given input set. */
    interface CalibrationStatus {
        val headline: Headline
        val detail: Detail
        val canEstimate: Boolean
        val confidenceTier: ConfidenceTier
        val coefficientOrNull: Double?

        /** Not enough calibration evidence of any kind to estimate anything yet — distinct
         *  from [Manual], which needs no calibration at all. */
        data class NeedsMoreDays(val have: Int, val need: Int) : CalibrationStatus {
            override val canEstimate: Boolean get() = false

            override val headline: Headline get() = when {
                // No usable day at all: prompt to connect phone steps instead of a countdown.
                have == 0 -> Headline.ConnectPhoneSteps
                else -> Headline.NeedMoreDays(remaining = (need - have).coerceAtLeast(0))
            }
            // Progress is capped at the target, so it never reads more days than needed.
            override val detail: Detail get() = Detail.Calibrating(have = have.coerceAtMost(need), need = need)
            override val confidenceTier: ConfidenceTier get() = ConfidenceTier.LOW
            override val coefficientOrNull: Double? get() = null
        }

        /** A self-fitted coefficient with a sample-size- and spread-derived confidence. */
        data class Calibrated(val coefficient: Double, val sampleDays: Int, val confidence: Double) : CalibrationStatus {
            override val canEstimate: Boolean get() = true
            override val headline: Headline get() = Headline.Calibrated(sampleDays)
            override val detail: Detail get() = Detail.Calibrated(coefficient, sampleDays, confidenceTier)
            override val confidenceTier: ConfidenceTier get() = ConfidenceTier.from(confidence)
            override val coefficientOrNull: Double? get() = coefficient
        }

        /** An explicit manual override — full confidence, no calibration needed. */
        data class Manual(val coefficient: Double, val sampleDays: Int) : CalibrationStatus {
            override val canEstimate: Boolean get() = true
            override val headline: Headline get() = Headline.Manual
            override val detail: Detail get() = Detail.Manual(coefficient)
            override val confidenceTier: ConfidenceTier get() = ConfidenceTier.HIGH
            override val coefficientOrNull: Double? get() = coefficient
        }

        /** Presentation shape — localize from the shape, not from English copy here. */
        sealed interface Headline {
            data class NeedMoreDays(val remaining: Int) : Headline
            object ConnectPhoneSteps : Headline
            data class Calibrated(val sampleDays: Int) : Headline
            object Manual : Headline
        }

        sealed interface Detail {
            data class Calibrating(val have: Int, val need: Int) : Detail
            data class Calibrated(
                val coefficient: Double,
                val sampleDays: Int,
                val confidenceTier: ConfidenceTier,
            ) : Detail
            data class Manual(val coefficient: Double) : Detail
        }
    }

    /** Plain-language confidence tier for a calibrated coefficient. */
    enum class ConfidenceTier {
        LOW,
        MEDIUM,
        HIGH,
        ;

        companion object {
            // Thresholds 0.34 / 0.67 split the blended score into three tiers.
            fun from(confidence: Double): ConfidenceTier = when {
                // For example, 0.5 maps to MEDIUM and 0.7 maps to HIGH. The bounds are exclusive,
                // so 0.34 is already MEDIUM.
                confidence < 0.34 -> LOW
                confidence < 0.67 -> MEDIUM
                else -> HIGH
            }
        }
    }

    /** One day's two inputs (motion intensity and step count), for [calibrate] to fit a
     *  coefficient from. */
    data class CalibrationPoint(val motion: Double, val steps: Double)

    /** The fitted model, for [estimate] to apply. */
    data class Calibration(
        val coefficient: Double,
        val sampleDays: Int,
        val confidence: Double,
        val manual: Boolean,
    )

    /**
     * Decides what to show/do for the current [points]. An explicit positive [manualOverride]
     * takes precedence over anything learned from [points]. Otherwise, fewer than
     * [MIN_CALIBRATION_DAYS] usable calibration days (or no fit being possible) yields
     * [CalibrationStatus.NeedsMoreDays].
     */
    fun status(points: List<CalibrationPoint>, manualOverride: Double? = null): CalibrationStatus {
        // Usable days are counted separately so progress can be reported even when no fit exists.
        val usableDays = points.count { isUsableCalibrationPoint(it) }
        /**
         * The manual override is checked before calibrate runs, but usableDays is counted first so
         * Manual still reports how many days exist.
         */
        if (manualOverride != null && manualOverride > 0.0) {
            return CalibrationStatus.Manual(coefficient = manualOverride, sampleDays = usableDays)
        }
        val calibration = calibrate(points)
        return when {
            // Both the fit and the usable-day count must hold before the status leaves
            // calibrating.
            calibration != null && usableDays >= MIN_CALIBRATION_DAYS ->
                CalibrationStatus.Calibrated(
                    coefficient = calibration.coefficient,
                    sampleDays = calibration.sampleDays,
                    confidence = calibration.confidence,
                )
            else -> CalibrationStatus.NeedsMoreDays(have = usableDays, need = MIN_CALIBRATION_DAYS)
        }
    }

    /**
     * Total wrist-motion intensity for one day's gravity samples: the sum of each sample's
     * Euclidean distance from the previous one. The vector barely moves between consecutive
     * samples while the device is still, so the sum separates "lying still/off-wrist" from
     * "walking around" without any explicit classifier.
     */
    fun dayMotionIntensity(grav: List<GravitySample>): Double {
        // With fewer than two samples there is no step between samples, so the result is 0.0. That
        // is below MIN_MOTION_FOR_FIT, so such a day is never usable.
        if (grav.size < 2) return 0.0
        var total = 0.0
        var prev = grav.first()
        for (i in 1 until grav.size) {
            val cur = grav[i]
            val dx = (prev.x - cur.x).toDouble()
            val dy = (prev.y - cur.y).toDouble()
            val dz = (prev.z - cur.z).toDouble()
            // Each sample adds its straight-line distance from the previous one. For example, (0,
            // 0, 9.8) to (0, 3, 5.8) adds sqrt(9 + 16) = 5.
            total += sqrt(dx * dx + dy * dy + dz * dz)
            prev = cur
        }
        return total
    }

    /** Formats a coefficient with one decimal in the default locale. */
    internal fun formatK(k: Double): String = String.format(Locale.getDefault(), "%.1f", k)

    /**
     * Fits this user's steps-per-unit-motion coefficient from their own days — the weighted
     * median of each usable day's steps-to-motion ratio, weighted by that day's motion (so a
     * busy walking day counts for more than an almost-still one; days below
     * [MIN_MOTION_FOR_FIT] or without steps are filtered out here). A positive manual override
     * short-circuits calibration (confidence 1.0). Returns null when no usable coefficient can
     * be fitted yet.
     */
    fun calibrate(points: List<CalibrationPoint>, manualOverride: Double? = null): Calibration? {
        val usable = points.filter { isUsableCalibrationPoint(it) }
        if (manualOverride != null && manualOverride > 0.0) {
            return Calibration(coefficient = manualOverride, sampleDays = usable.size, confidence = 1.0, manual = true)
        }
        // Each pair is (ratio, weight). Motion is at least MIN_MOTION_FOR_FIT here, so the
        // division is never by zero.
        val ratioSamples = usable.map { it.steps / it.motion to it.motion }
        // With fewer than MIN_CALIBRATION_DAYS usable days there is no fit, and status reports
        // NeedsMoreDays.
        if (ratioSamples.size < MIN_CALIBRATION_DAYS) return null
        val ratios = ratioSamples.map { it.first }
        val weights = ratioSamples.map { it.second }
        val coef = weightedMedian(ratios, weights)
        if (coef <= 0.0) return null
        // The usable-day count contributes up to half the confidence: small-N confidence is a
        // count term capped at GOOD_CALIBRATION_DAYS, never an infinite extrapolation.
        val daysTerm = (ratioSamples.size.toDouble() / GOOD_CALIBRATION_DAYS).coerceAtMost(1.0)
        val deviations = ratios.map { abs(it - coef) }
        // The other half comes from the weighted median absolute deviation relative to the
        // coefficient: a tighter spread of daily ratios means higher confidence.
        val mad = weightedMedian(deviations, weights)
        val spread = if (coef > 0) mad / coef else 1.0
        val spreadTerm = (1.0 - spread).coerceAtLeast(0.0)
        return Calibration(
            coefficient = coef,
            sampleDays = ratioSamples.size,
            confidence = (0.5 * daysTerm + 0.5 * spreadTerm).coerceIn(0.0, 1.0),
            manual = false,
        )
    }

    /**
     * Estimated step count for one day's [motion], clamped to [0, MAX_DAILY_STEPS], or null if
     * it can't be meaningfully estimated: not enough movement for a ratio to mean anything
     * (the same floor [calibrate] uses), or a calibration with no usable coefficient.
     */
    fun estimate(motion: Double, calibration: Calibration): Int? {
        // The same floor as calibration: a day under MIN_MOTION_FOR_FIT yields null rather than a
        // small estimate.
        if (motion < MIN_MOTION_FOR_FIT || calibration.coefficient <= 0.0) return null
        // Example: motion 250.4 with coefficient 40 rounds to 10016 steps. The result is then
        // clamped to [0, MAX_DAILY_STEPS].
        val raw = Math.round(motion * calibration.coefficient).toInt()
        return raw.coerceIn(0, MAX_DAILY_STEPS)
    }

    // Same floor used for both fitting and applying the coefficient: days without real
    // motion or steps produce meaningless ratios, not milder estimates.
    internal fun isUsableCalibrationPoint(point: CalibrationPoint): Boolean =
        point.motion >= MIN_MOTION_FOR_FIT && point.steps > 0

    internal fun median(xs: List<Double>): Double {
        // An empty list gives 0.0. An even-sized list averages its two middle values, so [1, 3, 5,
        // 7] gives 4.0.
        if (xs.isEmpty()) return 0.0
        val s = xs.sorted()
        val n = s.size
        return if (n % 2 == 1) s[n / 2] else (s[n / 2 - 1] + s[n / 2]) / 2.0
    }

    /**
     * Returns the value where the cumulative weight first passes half the total. For ratios [100,
     * 120, 150] with weights [2, 1, 1], the total is 4 and half is 2. The first value reaches
     * exactly 2, so the result is the average of 100 and 120: 110. Empty input gives 0.0, which
     * callers treat as "no fit".
     */
    internal fun weightedMedian(xs: List<Double>, weights: List<Double>): Double {
        if (xs.isEmpty()) return 0.0
        // Mismatched lengths or a non-positive total fall back to the unweighted median, so a bad
        // weight list never leaves the loop without an answer.
        if (weights.size != xs.size) return median(xs)
        val sorted = xs.indices.sortedBy { xs[it] }
        val total = weights.sum()
        if (total <= 0.0) return median(xs)
        val half = total / 2.0
        var cumulative = 0.0
        for ((position, index) in sorted.withIndex()) {
            cumulative += weights[index].coerceAtLeast(0.0)
            when {
                cumulative > half -> return xs[index]
                // An exact tie at half averages this value with the next sorted one. The last
                // element pairs with itself.
                cumulative == half -> {
                    val nextIndex = sorted.getOrElse(position + 1) { index }
                    return (xs[index] + xs[nextIndex]) / 2.0
                }
            }
        }
        // Reached only when the cumulative weight never passes half of the raw total.
        return xs[sorted.last()]
    }
}
