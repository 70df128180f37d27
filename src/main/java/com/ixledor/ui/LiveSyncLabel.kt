/*
 * Draws the sync button's leading indicator and its caption, choosing both from the backfilling
 * flag, inside the button's row scope.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixledor.ble.LiveState

// Content for the sync OutlinedButton (LiveSyncItem).
@Composable
internal fun RowScope.LiveSyncLabel(live: State<LiveState>) {
    // The spinner and the icon share the 18dp size and 4dp end padding, so the caption does not
    // shift when backfilling toggles.
    if (live.value.backfilling) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp).padding(end = 4.dp), color = Palette.accent, strokeWidth = 2.dp)
    } else {
        HealthYantraIcon(Icons.Filled.Sync, null, Modifier.size(18.dp).padding(end = 4.dp))
    }
    // The caption reads backfilling again on its own, and it stays on one clipped line.
    Text(text = if (live.value.backfilling) "Syncing…" else "Sync now", style = NoopType.captionNumber, overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
}
