/*
 * Shows a welcome card whose status lines and button label follow the link flags the caller passes
 * in. It keeps no state of its own: the three booleans choose the status text on each
 * recomposition, and the button hands every click to onOpenDevices unchanged.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PulseWelcomeCard(
    connected: Boolean,
    scanning: Boolean,
    syncing: Boolean,
    onOpenDevices: () -> Unit,
) {
    NoopCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("YOUR DAILY PULSE", color = Palette.accent, style = NoopType.overline)
            Text(
                "A little more in tune, Robin.",
                color = Palette.textPrimary,
                style = NoopType.title2,
            )
            Text(
                "Make space for recovery. Find your rhythm. Private by default, built around your real measurements.",
                color = Palette.textSecondary,
                style = NoopType.body,
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HealthYantraIcon(Icons.Default.Bluetooth, null, tint = Palette.accent)
                // Weight 1f gives this column the width left over after the icon and button, so
                // long status text wraps here and the button stays at the row's end.
                Column(Modifier.weight(1f)) {
                    Text(
                        when {
                            connected && syncing -> "Connected · syncing history"
                            connected -> "Device connected"
                            scanning -> "Looking for your device"
                            else -> "Connect your WHOOP"
                        },
                        color = Palette.textPrimary,
                        style = NoopType.headline,
                    )
                    // The subtitle depends only on connected; scanning and syncing never change
                    // it.
                    Text(
                        if (connected) "Live Bluetooth connection" else "Scores appear as real measurements arrive",
                        color = Palette.textSecondary,
                        style = NoopType.caption,
                    )
                }
                TextButton(onClick = onOpenDevices) {
                    // Both labels run the same callback.
                    Text(if (connected) "View" else "Connect")
                }
            }
        }
    }
}
