package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixledor.R

// The keep-count button's label: the current keep count in the accent colour.
private class KeepButtonLabel(private val keep: androidx.compose.runtime.MutableState<Int>) {
    /**
     * Reads keep.value during composition, so the label recomposes whenever the keep count
     * changes.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            uiString(R.string.l10n_backup_sync_screen_keep_1addd33c, keep.value),
            color = com.ixledor.ui.Palette.accent,
            style = com.ixledor.ui.NoopType.body,
        )
    }
}
