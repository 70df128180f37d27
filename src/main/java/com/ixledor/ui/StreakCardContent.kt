/*
 * Renders a three-line streak summary (title, current run, longest run), reading both counts from
 * a shared State so the text recomposes when the streaks change. Each count goes to
 * pluralStringResource twice: first to pick the plural form, then as the format argument.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp

import com.ixledor.R
import com.ixledor.analytics.StreakCalculator

/**
 * Streak card content sub-composable.
 */
internal class StreakCardContent(
    private val streaks: State<StreakCalculator.Streaks>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(uiString(R.string.settings_streak_title),
                style = NoopType.subhead,
                color = Palette.textPrimary,
            )
            // Current run shares the title's subhead style but takes the charge color.
            Text(
                pluralStringResource(
                    R.plurals.settings_streak_run,
                    streaks.value.current,
                    streaks.value.current,
                ),
                style = NoopType.subhead,
                color = Palette.chargeColor,
            )
            // Longest run drops to footnote style in the secondary color.
            Text(
                pluralStringResource(
                    R.plurals.settings_streak_longest,
                    streaks.value.longest,
                    streaks.value.longest,
                ),
                style = NoopType.footnote,
                color = Palette.textSecondary,
            )
        }
    }
}
