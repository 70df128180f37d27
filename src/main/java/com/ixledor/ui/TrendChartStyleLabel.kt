/*
 * Names the trend-chart style pills with localized strings.
 */
package com.ixledor.ui

import com.ixledor.R

/** Label for the two-pill trend-chart-style picker. */
internal object TrendChartStyleLabel : (TrendChartStyle) -> String {
    /**
     * Only BAR gets the bars string; LINE, or any other style, gets the line string.
     */
    override fun invoke(it: TrendChartStyle): String = if (it == TrendChartStyle.BAR) {
        uiString(R.string.settings_trend_bars)
    } else {
        uiString(R.string.settings_trend_line)
    }
}
