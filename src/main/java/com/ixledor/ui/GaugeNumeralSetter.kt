package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Writes both the in-memory State and the stored preference.
internal class GaugeNumeralSetter(
    private val context: Context,
    private val gaugeNumeralsDelegate: MutableState<GaugeNumeralStyle>,
) : (GaugeNumeralStyle) -> Unit {
    override fun invoke(it: GaugeNumeralStyle) {
        // Persists through AppearancePrefs, not NoopPrefs, after updating the pill's selected
        // state.
        gaugeNumeralsDelegate.value = it; AppearancePrefs.setGaugeNumerals(context, it)
    }
}
