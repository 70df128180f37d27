/*
 * Applies a trend-chart style pick to the shared Compose state and saves it with
 * UnitPrefs.setTrendChartStyle.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** Commit handler for the two-pill trend-chart-style picker. */
internal class TrendChartStyleChanged(
    private val context: Context,
    private val trendChartStyleDelegate: MutableState<TrendChartStyle>,
) : (TrendChartStyle) -> Unit {
    override fun invoke(style: TrendChartStyle) {
        // TrendChartStyleSelector reads this state, so the highlighted pill follows it.
        trendChartStyleDelegate.value = style
        UnitPrefs.setTrendChartStyle(context, style)
    }
}
