package com.ixledor.data

import kotlin.math.roundToInt

/**
 * Diagnostic-only accumulator for dynamic-accel magnitudes. It only summarises them into a
 * log line; nothing here is stored or scored.
 */
data class DynAccelDiag(
    var count: Int = 0,
    var still: Int = 0,
    var min: Double? = null,
    var max: Double? = null,
    var sum: Double = 0.0,
) {
    /**
     * Null while count is zero, so these never divide by zero.
     */
    val mean: Double? get() = if (count > 0) sum / count else null
    val stillFraction: Double? get() = if (count > 0) still.toDouble() / count else null

    fun merge(other: DynAccelDiag) {
        // An empty accumulator adds nothing; min and max widen to cover both ranges.
        if (other.count <= 0) return
        count += other.count
        still += other.still
        sum += other.sum
        other.min?.let { min = if (min == null) it else kotlin.math.min(min!!, it) }
        other.max?.let { max = if (max == null) it else kotlin.math.max(max!!, it) }
    }

    /**
     * One-line summary in mg (counts, still fraction, mean and range only). Null until a
     * sample has been added.
     */
    fun logLine(threshold: Double): String? {
        // Returns null until at least one finite sample has set min, max and mean.
        val lo = min ?: return null
        val hi = max ?: return null
        val avg = mean ?: return null
        val still = stillFraction ?: return null
        if (count <= 0) return null
        return "Backfill: dynaccel n=$count still=${pct(still)}% mean=${mg(avg)}mg range=${mg(lo)}..${mg(hi)}mg (thr ${mg(threshold)}mg) — diagnostic only, not stored or scored (#520)"
    }

    /** Fold one dynamic-accel magnitude in (g); non-finite ignored. */
    fun add(g: Double, threshold: Double) {
        // Skipping NaN and infinity keeps sum, min and max usable.
        if (!g.isFinite()) return
        count++
        sum += g
        // Strictly below: a value equal to the threshold does not count as still.
        if (g < threshold) still++
        min = if (min == null) g else kotlin.math.min(min!!, g)
        max = if (max == null) g else kotlin.math.max(max!!, g)
    }

    companion object {
        /**
         * For example, mg(0.0124) gives 12 and pct(0.256) gives 26.
         */
        fun mg(g: Double): Int = (g * 1000).roundToInt()
        fun pct(fraction: Double): Int = (fraction * 100).roundToInt()
    }
}
