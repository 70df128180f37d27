package com.ixledor.ui

import androidx.annotation.StringRes
import com.ixledor.R

/**
 * Recent-HR window picker. [cutoff] gives no lower bound for [TODAY];
 * the hour-based presets are plain rolling windows.
 */
enum class HrWindow(@StringRes val labelRes: Int, val hours: Int) {
    TODAY(R.string.today_hr_window_today, 0),
    H24(R.string.today_hr_window_24h, 24),
    H12(R.string.today_hr_window_12h, 12),
    H6(R.string.today_hr_window_6h, 6),
    H3(R.string.today_hr_window_3h, 3),
    H1(R.string.today_hr_window_1h, 1);

    /**
     * Long.MIN_VALUE sets no lower bound, and TODAY's hours value is never read. For H6 with
     * now=100_000, the result is 100_000 − 21_600 = 78_400.
     */
    fun cutoff(now: Long): Long =
        if (this == TODAY) Long.MIN_VALUE else now - hours * 3600L
}
