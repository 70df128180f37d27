package com.ixledor.ui

import com.ixledor.R

/** Labels a key-metrics window length: 1 week, 2 weeks or 1 month. */
internal object KeyMetricsRangeLabel : Function1<Int, String> {
    /**
     * Any value other than 7 or 14 falls back to one month.
     */
    override fun invoke(days: Int): String = when (days) {
        7 -> uiString(R.string.today_range_1_week)
        14 -> uiString(R.string.today_range_2_weeks)
        else -> uiString(R.string.today_range_1_month)
    }
}
