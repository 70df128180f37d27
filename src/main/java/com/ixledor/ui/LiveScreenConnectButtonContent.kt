/*
 * Draws the connect button's Bluetooth icon and label inside a row. The label is chosen from the
 * shared live connection state, so it changes whenever scanning or connection status changes.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixledor.ble.LiveState

internal class LiveScreenConnectButtonContent(
    private val live: State<LiveState>,
) {
    /**
     * This is an extension on RowScope, so it can only be called where a Row has supplied its
     * content scope.
     */
    @Composable
    fun RowScope.Content() {
        HealthYantraIcon(Icons.Filled.Bluetooth, null, modifier = Modifier.size(18.dp).padding(end = 4.dp))
        // Single line, clipped on overflow, so the label never wraps.
        Text(
            text = when {
                // Scanning is checked before connected, so a scan started while already connected
                // shows "Searching…" rather than "Re-scan".
                live.value.scanning -> "Searching…"
                live.value.connected -> "Re-scan"
                else -> "Connect"
            },
            style = NoopType.captionNumber,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Clip,
        )
    }
}
