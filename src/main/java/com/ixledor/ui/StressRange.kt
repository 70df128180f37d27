package com.ixledor.ui

/**
 * Range pills for the stress box: a short label plus a day count,
 * with All meaning "no lower bound".
 */
enum class StressRange(val label: String, val days: Int?) {
    Week("W", 7),
    Month("M", 30),
    Quarter("3M", 90),
    Half("6M", 180),
    Year("1Y", 365),
    /**
     * A null days means no lower bound, so callers must handle null.
     */
    All("ALL", null),
}
