/*
 * Renders a lazy-list row of three equal-width buttons (connect, bond, disconnect), each enabled
 * or disabled by one flag read from the live state. Connect calls the passed-in requestConnect
 * callback, while bond and disconnect call the view model directly. Because live.value is read
 * here, the row recomposes whenever that state changes.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixledor.ble.LiveState

/** BLE scan / bond / disconnect row for Live. */
@Composable
internal fun LazyItemScope.LiveButtonsItem(
    live: State<LiveState>,
    viewModel: AppViewModel,
    requestConnect: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Metrics.gap),
        verticalAlignment = Alignment.Top
    ) {
        // The onClick lambda is remembered with requestConnect as its key, so recompositions reuse
        // one instance until a different callback arrives. The button is disabled while
        // live.value.scanning is true, so it cannot be pressed again during a scan.
        Button(
            onClick = remember(requestConnect) { { requestConnect() } }, enabled = !live.value.scanning, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Palette.accent, contentColor = Palette.surfaceBase), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp)
        ) {
            // ScanLabel gets the State object itself, not its current value, so it reads the live
            // state on its own.
            ScanLabel(live)
        }
        // Bond is enabled only while live.value.bonded is false, so it greys out once the ring
        // reports bonded.
        OutlinedButton(
            onClick = viewModel::bondOuraRing, enabled = !live.value.bonded, modifier = Modifier.weight(1f), colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.accent), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp)
        ) {
            Text(text = "Bond", style = NoopType.captionNumber, overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
        }
        // Disconnect is enabled only while live.value.connected is true, and it uses the critical
        // status colour.
        OutlinedButton(
            onClick = viewModel::disconnect, enabled = live.value.connected, modifier = Modifier.weight(1f), colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.statusCritical), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp)
        ) {
            // Like the other labels, the text stays on one line and is clipped rather than
            // wrapped, so it never grows taller than its third of the row.
            Text(text = "Disconnect", style = NoopType.captionNumber, overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
        }
    }
}
