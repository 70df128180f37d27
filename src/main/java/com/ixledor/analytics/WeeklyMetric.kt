package com.ixledor.analytics

/** A headline metric the weekly report can describe. */
enum class WeeklyMetric(val key: String) {
    CHARGE("charge"),
    EFFORT("effort"),
    REST("rest"),
    RHR("rhr"),
    HRV("hrv");

    val label: String get() = when (this) {
        CHARGE -> "Charge"
        EFFORT -> "Effort"
        REST -> "Rest"
        RHR -> "Resting HR"
        HRV -> "HRV"
    }
    val unit: String get() = when (this) {
        CHARGE, EFFORT, REST -> ""
        RHR -> "bpm"
        HRV -> "ms"
    }
    /**
     * RHR is the only metric where a lower value counts as better; wowGoodness flips its sign on
     * this.
     */
    val higherIsBetter: Boolean get() = this != RHR

    /**
     * A rough "normal spread" for this metric, in its own units. Used to
     * express a week-over-week move as a multiple of the normal spread.
     */
    val typicalSpread: Double get() = when (this) {
        // For example, a Charge move of +6 is 0.5 typical spreads and an RHR move of -2 bpm is
        // -0.5.
        CHARGE, EFFORT, REST -> 12.0
        RHR -> 4.0
        HRV -> 8.0
    }
}
