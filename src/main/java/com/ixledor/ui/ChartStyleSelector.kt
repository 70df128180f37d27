/*
 * Renders the chart-style picker with Titanium then Classic pills, labelled by ChartStyleLabel;
 * ChartStyleChanged stores and saves a tap.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Two-pill chart-style picker (Titanium / Classic). */
@Composable
internal fun ChartStyleSelector(
    chartStyleDelegate: MutableState<ChartStyle>,
    context: Context,
) {
    // The highlighted pill is chartStyleDelegate's current value.
    SegmentedPillControl(
        options = listOf(ChartStyle.TITANIUM, ChartStyle.CLASSIC),
        selected = chartStyleDelegate.value,
        label = ChartStyleLabel,
        onSelected = ChartStyleChanged(context, chartStyleDelegate),
    )
}
