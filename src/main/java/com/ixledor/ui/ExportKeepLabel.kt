/*
 * Shows the current keep count as accent-coloured body text. It reads keep.value, so it recomposes
 * whenever KeepOptionsMenu changes that state.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.R

@Composable
internal fun RowScope.ExportKeepLabel(keep: MutableState<Int>) {
    Text(
        uiString(R.string.l10n_backup_sync_screen_keep_1addd33c, keep.value),
        color = Palette.accent,
        style = NoopType.body,
    )
}
