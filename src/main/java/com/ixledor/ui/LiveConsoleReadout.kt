package com.ixledor.ui

import kotlin.math.roundToInt

/** What the live console reads out for the active device. */
object LiveConsoleReadout {
    /** The battery % of the active device: the strap's when it is a WHOOP, else the ring's. */
    fun batteryPercent(isWhoop: Boolean, whoopPct: Double?, ouraPct: Int?): Int? =
        if (isWhoop) whoopPct?.roundToInt() else ouraPct
}
