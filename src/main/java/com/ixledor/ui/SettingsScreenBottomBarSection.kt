/*
 * Lays out the rows as a label plus a content helper, each helper given the context, with a
 * divider between rows. BottomBarStyleStore is the shared state: its overlay flag and the
 * reduce-motion setting decide whether auto-hide is offered, its scale and opacity step key a side
 * effect, and its opacity step positions the transparency slider.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import com.ixledor.R

/** AI coach and bottom bar rows of the settings form. */
@Composable
internal fun SettingsScreenBottomBarSection(context: Context) {
    SettingsFormRow(uiString(R.string.l10n_settings_screen_ai_coach_130c3eab)) {
        SettingsScreenAiCoachContent(context)
    }
    SettingsRowDivider()
    SettingsFormRow(uiString(R.string.l10n_settings_screen_bottom_bar_overlay_f257c96f)) {
        SettingsScreenBottomBarOverlayContent(context)
    }
    SettingsRowDivider()

    // Auto-hide only applies to the overlay bar — and is skipped under Reduce Motion.
    val autoHideAvailable = BottomBarStyleStore.overlay && !rememberReduceMotion()
    // autoHideAvailable is recomputed on every recomposition, so the row follows changes to the
    // overlay flag and reduce motion.
    SettingsFormRow(uiString(R.string.l10n_settings_screen_hide_bar_when_scrolling_b077d9f3)) {
        SettingsScreenHideBarContent(autoHideAvailable, context)
    }

    // Re-runs whenever the bar scale or opacity step changes.
    LaunchedEffect(BottomBarStyleStore.scale, BottomBarStyleStore.opacityStep) {
        // A run still in progress is cancelled before the effect restarts with the new keys.
        SettingsScreenOpacityEffect()
    }

    SettingsRowDivider()
    // The menu's open flag is remembered here so it survives recomposition, and the same state
    // object is handed to SettingsScreenBarSizeContent.
    val sizeMenuOpen = remember { mutableStateOf(false) }
    SettingsFormRow(uiString(R.string.l10n_settings_screen_bar_size_2304bfbb)) {
        SettingsScreenBarSizeContent(sizeMenuOpen, context)
    }
    SettingsRowDivider()
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(uiString(R.string.l10n_settings_screen_bar_transparency_3f648fbb), color = Palette.textPrimary, style = NoopType.subhead)
        Text(
            uiString(R.string.l10n_settings_screen_how_see_through_the_bar_is_ddb0c208),
            color = Palette.textTertiary, style = NoopType.footnote,
        )
        // A range of 1 to 11 with 9 intermediate steps gives 11 stops one unit apart (1, 2, … 11),
        // matching the integer opacityStep. The position is read back from the store on each
        // recomposition. onValueChangeFinished runs only when the drag or tap ends.
        Slider(
            value = BottomBarStyleStore.opacityStep.toFloat(),
            onValueChange = SettingsScreenOpacityChange,
            valueRange = 1f..11f,
            steps = 9,
            onValueChangeFinished = { SettingsScreenOpacityFinished(context) },
            colors = SliderDefaults.colors(thumbColor = Palette.accent, activeTrackColor = Palette.accent),
        )
    }
}
