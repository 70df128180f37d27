/*
 * Builds the theme step as a labeled row of appearance segments followed by an icon-and-text note
 * about the current mode. Both parts read the same MutableState, so a tap on a segment writes the
 * state and the note's text follows on the next recomposition. The caller owns the state and the
 * context; this class only hands them on to the segments.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette as PaletteIcon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

/** Theme picker and preference note. */
internal class AppearanceStepBody(
    private val state: MutableState<AppearanceMode>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The segments get this same state and context, which keeps their highlighted choice
            // and the note below in step.
            ProfileFieldRow(
                label = uiString(R.string.l10n_onboarding_screen_theme_a797e309),
                control = AppearanceModeSegments(state, context),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HealthYantraIcon(
                    Icons.Filled.PaletteIcon,
                    null,
                    Modifier.size(17.dp),
                    Palette.accent,
                )
                // Reading state.value inside this composable is what makes the text recompose
                // after a new mode is picked.
                Text(
                    text = when (state.value) {
                        // The when covers every mode, so adding a mode means adding its
                        // description here too.
                        AppearanceMode.SYSTEM -> uiString(R.string.onboarding_theme_follow_system)
                        AppearanceMode.LIGHT -> uiString(R.string.onboarding_theme_light_description)
                        AppearanceMode.DARK -> uiString(R.string.onboarding_theme_dark_description)
                    },
                    color = Palette.textTertiary,
                    style = NoopType.footnote,
                )
            }
        }
    }
}
