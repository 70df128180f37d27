/*
 * Applies a chart-style pick to the shared Compose state, then saves it through ChartStylePrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** Commit handler for the two-pill chart-style picker. */
internal class ChartStyleChanged(
    private val context: Context,
    private val chartStyleDelegate: MutableState<ChartStyle>,
) : (ChartStyle) -> Unit {
    override fun invoke(style: ChartStyle) {
        // ChartStyleSelector reads this state to mark the chosen pill.
        chartStyleDelegate.value = style
        ChartStylePrefs.set(context, style)
    }
}
