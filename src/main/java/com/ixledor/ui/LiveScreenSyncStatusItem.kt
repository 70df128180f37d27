/*
 * Picks one footnote from the LiveState in strict priority, so a stored sync error stays hidden
 * during a backfill, and a last-sync time shows only when no error is set.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.LiveState

// Sync status footnote, driven by p.backfilling. While backfilling it
// shows a spinner + "Syncing your strap history…"; otherwise the last
// sync error, or else when history was last synced.
@Composable
internal fun LiveSyncStatusItem(p: LiveState) {
	if (p.backfilling) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.spacedBy(8.dp),
		) {
			// The spinner is indeterminate and sized to sit beside footnote text.
			CircularProgressIndicator(
				modifier = Modifier.size(13.dp),
				color = Palette.accent,
				strokeWidth = 2.dp,
			)
			// The chunk count is appended only when it is above zero, so 3 gives "… 3 chunks
			// pulled" and 0 gives the plain label.
			Text(
				text = if (p.syncChunksThisSession > 0) {
					"Syncing your strap history… ${p.syncChunksThisSession} chunks pulled"
				} else {
					"Syncing your strap history…"
				},
				style = NoopType.footnote,
				color = Palette.textSecondary,
			)
		}
	} else {
		// Copying the value to a local val lets the null check smart-cast it for Text.
		val syncError = p.lastSyncError
		if (syncError != null) {
			Text(
				syncError,
				style = NoopType.footnote,
				color = Palette.statusWarning,
				modifier = Modifier.fillMaxWidth(),
			)
		} else {
			val lastSyncAt = p.lastSyncAt
			// With neither an error nor a sync time set, this item draws nothing at all.
			if (lastSyncAt != null) {
				Text(
					uiString(R.string.l10n_live_screen_history_synced_relativeago_at_0ece753a, relativeAgo(lastSyncAt)),
					style = NoopType.footnote,
					color = Palette.textTertiary,
					modifier = Modifier.fillMaxWidth(),
				)
			}
		}
	}
}
