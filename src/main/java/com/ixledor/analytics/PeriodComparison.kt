package com.ixledor.analytics

import kotlin.math.sign

/** One period's values against the period before it. */
data class PeriodComparison(val current: SeriesStat, val previous: SeriesStat) {
    /** Current mean minus previous mean; 0.0 when either period has no mean. */
    val delta: Double
        get() {
            val c = current.mean ?: return 0.0
            val p = previous.mean ?: return 0.0
            return c - p
        }

    /** +1 when the mean rose, -1 when it fell, 0 when flat or unknown. */
    val direction: Int get() = delta.sign.toInt()
}
