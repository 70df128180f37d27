/*
 * Builds one dropdown item for each value in KEEP_OPTIONS, in list order, and highlights the one
 * equal to the current keep count. A click updates the in-memory state first, then saves it. It
 * then writes false to keepMenu, the same flag CloseKeepMenu clears.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixledor.R

// The keep-count dropdown content: one item per KEEP_OPTIONS, selecting it
// persists via BackupAutoPrefs.setKeepCount and closes the menu.
internal class KeepMenuContent(
    private val keep: androidx.compose.runtime.MutableState<Int>,
    private val context: android.content.Context,
    private val keepMenu: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // If keep holds a value that is not in KEEP_OPTIONS, no item is highlighted.
        KEEP_OPTIONS.forEach { n ->
            DropdownMenuItem(
                text = {
                    Text(
                        uiString(R.string.l10n_backup_sync_screen_n_9e03569f, n),
                        color = if (n == keep.value) com.ixledor.ui.Palette.accent else com.ixledor.ui.Palette.textPrimary,
                        style = com.ixledor.ui.NoopType.body,
                    )
                },
                onClick = {
                    keep.value = n
                    BackupAutoPrefs.setKeepCount(context, n)
                    keepMenu.value = false
                },
            )
        }
    }
}
