/*
 * Lays out the settings screen as a vertical column with three parts: a self-hosted push card, a
 * diagnostics card and the trends report export section. They appear in the order of the calls
 * below. The composable keeps no state of its own. The experiment object, the two MutableState
 * flags, the context, the view model and the coroutine scope are only passed through to
 * DiagnosticsContent. The push card gets just the navigation callback.
 */
package com.ixledor.ui

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Science
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ixledor.R
import com.ixledor.ble.PuffinExperiment

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun SettingsScreenColumn(
    vm: AppViewModel,
    onOpenSelfHostedPush: () -> Unit,
    puffinExperiment: PuffinExperiment,
    experimentalSleepV2: MutableState<Boolean>,
    motionAwareWake: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Metrics.screenRowSpacing)) {
        SettingsCard(
            icon = Icons.Filled.CloudSync,
            title = uiString(R.string.nav_self_hosted_push),
            subtitle = uiString(R.string.push_settings_row_detail),
            content = { SelfHostedPushContent(onOpenSelfHostedPush) },
        )
        SettingsCard(
            icon = Icons.Filled.Science,
            title = uiString(R.string.l10n_settings_screen_diagnostics_3af2279f),
            subtitle = "A read-only export of the decoded sensor streams AROGYANTRA already stores. Works on any strap. Nothing is written to your device, and nothing is uploaded.",
            content = { DiagnosticsContent(experimentalSleepV2, puffinExperiment, motionAwareWake, context, vm, scope) },
        )
        // Takes only vm and sits outside the card wrappers, so it receives none of the diagnostics
        // state.
        TrendsReportExportSection(vm)
    }
}
