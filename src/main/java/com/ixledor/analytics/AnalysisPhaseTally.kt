/*
 * Formats phase durations given in seconds into one log line of whole milliseconds; the total is
 * summed from raw seconds before rounding.
 */
package com.ixledor.analytics

import kotlin.math.roundToLong

/** Aggregated phase breakdown for one `analyzeRecent` pass. */
object AnalysisPhaseTally {
    /**
     * One compact line: `analyzeRecent <scope> total=Nms name=Xms ...`.
     */
    fun logLine(scope: String, phases: List<Pair<String, Double>>): String {
        val seg = phases.map { (name, sec) -> "$name=${millis(sec)}ms" }
        val total = phases.sumOf { it.second }
        val body = if (seg.isEmpty()) "(no phases)" else seg.joinToString(" ")
        return "analyzeRecent $scope total=${millis(total)}ms $body"
    }

    private fun millis(seconds: Double): Long {
        // NaN, infinite or non-positive seconds show as 0; e.g. 0.0126 s gives 13 ms.
        if (seconds.isNaN() || seconds.isInfinite() || seconds <= 0) return 0L
        return (seconds * 1000.0).roundToLong()
    }
}
