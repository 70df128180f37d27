/*
 * Renders the trend-chart picker with Line then Bars pills; TrendChartStyleLabel labels them, and
 * TrendChartStyleChanged stores and saves a tap.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Two-pill Line / Bars picker for trend charts. */
@Composable
internal fun TrendChartStyleSelector(
    trendChartStyleDelegate: MutableState<TrendChartStyle>,
    context: Context,
) {
    // The highlighted pill is trendChartStyleDelegate's current value.
    SegmentedPillControl(
        options = listOf(TrendChartStyle.LINE, TrendChartStyle.BAR),
        selected = trendChartStyleDelegate.value,
        label = TrendChartStyleLabel,
        onSelected = TrendChartStyleChanged(context, trendChartStyleDelegate),
    )
}
