package com.ixledor.analytics

import org.json.JSONArray
import org.json.JSONObject

/**
 * Hypnogram stage-coverage completeness and holed-night detection. Some nights
 * carry a stage timeline that leaves large sections unstaged, with coverage well
 * below the ~100% a main sleep provides. When coverage is low the night's sleep
 * stage metrics are treated as unknown rather than computed from missing data.
 *
 * Coverage = summed staged-segment duration / the night-group span. Numeric-only
 * and deterministic for a given input set.
 */
object HypnogramCoverage {
    /** A main sleep stages ~100% of its night; below this the timeline has real holes. */
    const val minCoverage = 0.95

    /**
     * Fraction of the span that is covered, capped at 1. Null when either value
     * is unknown (span 0 / nothing covered).
     */
    fun fraction(coveredSeconds: Double, spanSeconds: Double): Double? {
        // A zero or negative span would make the ratio meaningless, and zero covered means no
        // timeline, so both count as unknown rather than 0% coverage.
        if (spanSeconds <= 0 || coveredSeconds <= 0) return null
        // Overlapping segments can sum past the span, hence the cap. Example: 27000 s covered over
        // a 28800 s span gives 0.9375, below 0.95, so the night is holed.
        return minOf(1.0, coveredSeconds / spanSeconds)
    }

    /** Coverage of a single stages JSON array against its physical span. */
    fun fraction(stagesJson: String?, spanSeconds: Double): Double? =
        fraction(coveredSeconds(stagesJson), spanSeconds)

    /**
     * Holed predicate for a single record's stage timeline vs its span. Returns
     * `false` when either value is unknown - only nights that can be proven
     * holed are flagged.
     */
    fun isHoled(stagesJson: String?, spanSeconds: Double): Boolean {
        val f = fraction(stagesJson, spanSeconds) ?: return false
        return f < minCoverage
    }

    private fun num(v: Any?): Double? = when (v) {
        is Number -> v.toDouble()
        is Boolean -> if (v) 1.0 else 0.0
        else -> null
    }

    /** Total staged seconds in a stages JSON array (sum of valid end-start). */
    fun coveredSeconds(stagesJson: String?): Double {
        val blob = stagesJson?.trim() ?: return 0.0
        if (blob.isEmpty() || blob == "[]") return 0.0
        // Unparseable JSON counts as nothing covered, which makes the fraction null and the night
        // not holed.
        val core = try {
            JSONArray(blob)
        } catch (e: Throwable) {
            return 0.0
        }
        var total = 0.0
        for (i in 0 until core.length()) {
            // A non-object element invalidates the whole timeline.
            val dict: JSONObject = core.optJSONObject(i) ?: return 0.0
            // A segment missing a numeric start or end is skipped alone, unlike a non-object
            // element. Booleans count as 1 or 0.
            val s = num(dict.opt("start")) ?: continue
            val e = num(dict.opt("end")) ?: continue
            // Zero-length and reversed segments add nothing.
            if (!(e <= s)) total += (e - s)
        }
        return total
    }

    /**
     * One aggregated group's fragment. `spanSeconds` is the fragment's span;
     * `stagesJson` is the fragment's stage timeline (null if no hypnogram).
     */
    data class Fragment(val stagesJson: String?, val spanSeconds: Double)

    /**
     * Coverage of an aggregated night-group: summed covered / summed span, so
     * gaps between fragments show up as low group coverage even when each
     * fragment alone looks contiguous.
     */
    fun groupFraction(fragments: List<Fragment>): Double? {
        /**
         * An empty list sums to a zero span, so the result is null.
         */
        val span = fragments.sumOf { it.spanSeconds }
        val covered = fragments.sumOf { coveredSeconds(it.stagesJson) }
        return fraction(covered, span)
    }

    /** Group-level holed predicate; false when coverage can't be established. */
    fun isHoledGroup(fragments: List<Fragment>): Boolean {
        val f = groupFraction(fragments) ?: return false
        return f < minCoverage
    }
}
