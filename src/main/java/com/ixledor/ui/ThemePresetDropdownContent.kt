package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

// Preset dropdown content. The selected preset is derived
// from the current visuals via [ThemePreset.matching].
@Composable
internal fun ThemePresetDropdownContent(
    accentColorDelegate: MutableState<AccentColor>,
    chartStyleDelegate: MutableState<ChartStyle>,
    showDayCycleBackgroundDelegate: MutableState<Boolean>,
    cardOpacityDelegate: MutableState<Float>,
    context: Context,
) = ThemePresetDropdown(
    selected = ThemePreset.matching(
        accent = accentColorDelegate.value,
        chart = chartStyleDelegate.value,
        backdrop = showDayCycleBackgroundDelegate.value,
        cardOpacityPercent = (cardOpacityDelegate.value * 100).roundToInt(),
    ),
    onSelect = com.ixledor.ui.ThemePresetSelected(
        context = context,
        accentColorDelegate = accentColorDelegate,
        chartStyleDelegate = chartStyleDelegate,
        showDayCycleBackgroundDelegate = showDayCycleBackgroundDelegate,
        cardOpacityDelegate = cardOpacityDelegate,
    ),
)
