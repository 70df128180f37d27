package com.ixledor.analytics

import java.util.Locale

/**
 * Builds the bank state-of-charge line from the strap battery percent.
 */
object BatterySocLine {

    /**
     * Format the bank SoC row: `soc` is the percent at one decimal and `t` the time in seconds.
     */
    fun format(pct: Double, tSeconds: Long): String {
        // Locale.US keeps the decimal point as '.' whatever the default locale is.
        val soc = String.format(Locale.US, "%.1f", pct)
        return "bank soc=$soc t=${tSeconds}s"
    }
}
