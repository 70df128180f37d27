/*
 * Draws the connect step as two rows: a labelled model picker above Scan and Stop buttons. Picking
 * a model stores it through setSelectedModel and, if already connected, calls requestConnect
 * again. Scan always calls requestConnect, and Stop calls stopWhoopScan on the view model.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopModel

/** The connect step body: model picker and scan controls. */
@Composable
fun ConnectStepContent(
    selectedModel: State<WhoopModel>,
    model: AppViewModel,
    requestConnect: () -> Unit,
    live: State<LiveState>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                R.string.l10n_onboarding_screen_strap_02b88eeb.uiString(),
                style = NoopType.footnote,
                color = Palette.textSecondary
            )
            // The options are every WhoopModel entry in declaration order. The highlighted option
            // is read from selectedModel.value, so the control recomposes whenever that State
            // changes. Weight 1f lets the picker fill the row's width left over after the label.
            SegmentedPillControl(
                values = WhoopModel.entries.toList(),
                selected = selectedModel.value,
                labelFor = { it.displayName },
                onSelect = { picked ->
                    model.setSelectedModel(picked)
                    // Reconnect so the newly picked model takes effect.
                    if (live.value.connected) requestConnect()
                },
                modifier = Modifier.weight(1f)
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Scan sets no enabled flag, so it can be pressed even while connected or scanning.
            // Both buttons use weight 1f, so they split the row's width equally after the 10.dp
            // gap.
            Button(
                onClick = { requestConnect() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Palette.accent,
                    contentColor = Palette.surfaceBase
                ),
                modifier = Modifier.weight(1f)
            ) {
                Text(R.string.l10n_onboarding_screen_scan_ea169713.uiString())
            }
            // Stop is enabled when either flag is set. For example, connected=false and
            // scanning=true enables it, while both false disables it.
            OutlinedButton(
                enabled = live.value.connected || live.value.scanning,
                onClick = { model.stopWhoopScan() },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.statusCritical),
                modifier = Modifier.weight(1f)
            ) { Text(R.string.l10n_onboarding_screen_stop_65e3c257.uiString()) }
        }
    }
}
