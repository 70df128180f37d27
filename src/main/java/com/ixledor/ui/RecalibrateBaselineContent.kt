/*
 * Renders the settings row for recalibrating the charge baseline: a title and a footnote stacked
 * closely, above a secondary button whose only action is to raise the shared
 * showRecalibrateConfirm flag. Whatever observes that flag decides what happens next, so tapping
 * the button changes nothing else by itself.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixledor.R

class RecalibrateBaselineContent(


    private val showRecalibrateConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
            // The outer column puts 10dp between the text block and the button, and the inner one
            // keeps the title and footnote 2dp apart.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(uiString(R.string.l10n_settings_screen_recalibrate_charge_baseline_52a05a26), color = Palette.textPrimary, style = NoopType.subhead)
                    Text(uiString(R.string.l10n_settings_screen_restarts_the_roughly_4_night_build_84f9f8d0), color = Palette.textTertiary, style = NoopType.footnote)
                }
                // The onClick lambda is remembered so one instance is reused across
                // recompositions, and it only sets the flag.
                NoopButton(uiString(R.string.l10n_settings_screen_recalibrate_charge_baseline_52a05a26), Icons.Filled.Autorenew, NoopButtonKind.Secondary, true,
                    modifier = Modifier.semantics { role = Role.Button },
                    // Opens the recalibration confirmation dialog
                    onClick = remember { { showRecalibrateConfirm.value = true } }
                )
            }
    }
}
