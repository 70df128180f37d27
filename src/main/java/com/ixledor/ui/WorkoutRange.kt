/*
 * Defines the history windows, each with a short label, caption, day length and summary word.
 */
package com.ixledor.ui

/** Window selector for the workout-history list. */
private enum class WorkoutRange(val label: String, val caption: String, val days: Int?, val heroWord: String) {
    Week("7D", "last 7 days", 7, "week"),
    Month("30D", "last 30 days", 30, "month"),
    Quarter("90D", "last 90 days", 90, "quarter"),
    Year("1Y", "last year", 365, "year"),
    /**
     * Only All has no day count.
     */
    All("All", "all time", null, "log"),
}
