/*
 * Renders a full-width outlined button that starts a manual sync through LiveSyncAction and shows
 * LiveSyncLabel as its content.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixledor.ble.LiveState

/** Manual sync button for the Live list. */
@Composable
internal fun LazyItemScope.LiveSyncItem(
    live: State<LiveState>,
    viewModel: AppViewModel,
) {
    // The button is disabled while live.value.backfilling is true, which is the same flag that
    // switches the label to a spinner. A new LiveSyncAction is built on each recomposition.
    OutlinedButton(
        onClick = LiveSyncAction(viewModel), enabled = !live.value.backfilling, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.accent), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp), content = { LiveSyncLabel(live) }
    )
}
