/*
 * Names the chart-style pills with localized strings.
 */
package com.ixledor.ui

import com.ixledor.R

/** Label for the two-pill chart-style picker. */
internal object ChartStyleLabel : (ChartStyle) -> String {
    /**
     * Only CLASSIC gets the classic string; TITANIUM, or any other style, gets the default string.
     */
    override fun invoke(it: ChartStyle): String = if (it == ChartStyle.CLASSIC) {
        uiString(R.string.settings_chart_classic)
    } else {
        uiString(R.string.settings_chart_default)
    }
}
