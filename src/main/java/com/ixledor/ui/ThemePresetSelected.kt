/*
 * Applies a picked theme preset to four state slots and their prefs, so ThemePreset.matching in
 * the dropdown then finds this preset.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Theme-preset onSelect handler. Applies all four visuals
// (in-memory + persisted). A preset without accent or chart
// is ignored.
internal class ThemePresetSelected(
    private val context: Context,
    private val accentColorDelegate: MutableState<AccentColor>,
    private val chartStyleDelegate: MutableState<ChartStyle>,
    private val showDayCycleBackgroundDelegate: MutableState<Boolean>,
    private val cardOpacityDelegate: MutableState<Float>,
) : (ThemePreset) -> Unit {
    override fun invoke(p: ThemePreset) {
        // Both null checks run before any write, so a rejected preset changes neither state nor
        // prefs.
        val accent = p.accent ?: return
        val chart  = p.chart  ?: return
        accentColorDelegate.value = accent
        chartStyleDelegate.value = chart
        showDayCycleBackgroundDelegate.value = p.backdrop
        // cardOpacity is a percent, so 70 becomes 0.70f, the inverse of the ×100 used when
        // matching.
        cardOpacityDelegate.value = p.cardOpacity / 100f
        // All state writes happen before any pref writes.
        AccentPrefs.setColor(context, accent)
        ChartStylePrefs.set(context, chart)
        NoopPrefs.setShowDayCycleBackground(context, p.backdrop)
        // The preset's integer percent is stored as is, so no truncation happens here.
        NoopPrefs.setCardOpacityPercent(context, p.cardOpacity)
    }
}
