package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// SleepChartStyle setter that writes both the state
// slot and the on-disk pref.
internal class SleepChartStyleSetter(
    private val context: Context,
    private val sleepChartStyleDelegate: MutableState<SleepChartStyle>,
) : (SleepChartStyle) -> Unit {
    /**
     * Compose state is set first so recomposition sees the new style; the pref write follows.
     */
    override fun invoke(style: SleepChartStyle) {
        sleepChartStyleDelegate.value = style
        UnitPrefs.setSleepChartStyle(context, style)
    }
}
