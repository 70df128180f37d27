package com.ixledor.analytics

/** How one headline metric moved this week versus the days before it. */
data class WeeklyMetricSummary(
    val metric: WeeklyMetric,
    val thisWeek: SeriesStat,
    val weekOverWeek: PeriodComparison,
    /** Mean over the baseline period, if any. */
    val baselineMean: Double?,
    /** Difference from the baseline. Null when no baseline. */
    val vsBaseline: Double?,
) {
    val wowDelta: Double get() = weekOverWeek.delta
    /** +1 improved, -1 regressed, 0 flat/unknown, using this metric's preferred direction. */
    val wowGoodness: Int get() {
        val dir = weekOverWeek.direction
        if (dir == 0) return 0
        val up = weekOverWeek.direction > 0
        // If RHR falls, direction is negative, so up is false, which matches higherIsBetter =
        // false and gives +1 (improved).
        return if (up == metric.higherIsBetter) 1 else -1
    }
    /** How many "typical spreads" the week-over-week move is.
     *  Returns 0.0 if either week is empty. */
    val normalisedMove: Double get() {
        // If either week has no samples, the delta has nothing to compare, so this reports no move
        // rather than dividing it.
        if (weekOverWeek.current.n == 0 || weekOverWeek.previous.n == 0) return 0.0
        val spread = metric.typicalSpread
        // For example, an HRV delta of +4 ms over a spread of 8.0 gives 0.5.
        return if (spread > 0) wowDelta / spread else 0.0
    }
    /** True when either week had fewer than 3 usable days, so the comparison
     *  is between sparse samples. Always false when either week is completely empty. */
    val isRoughComparison: Boolean
        get() = weekOverWeek.current.n != 0 &&
            weekOverWeek.previous.n != 0 &&
            (weekOverWeek.current.n < 3 || weekOverWeek.previous.n < 3)
}
