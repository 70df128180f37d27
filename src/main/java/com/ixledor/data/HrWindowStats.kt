package com.ixledor.data

/** Heart-rate sample counts of a primary and a secondary device over one window. */
data class HrWindowStats(val primaryCount: Int, val secondaryCount: Int)
