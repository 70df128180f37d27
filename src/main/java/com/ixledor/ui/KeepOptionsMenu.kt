/*
 * Renders one dropdown entry for each count in EXPORT_KEEP_OPTIONS. It shares the keep and
 * keepMenu state with ExportKeepLabel and CloseKeepMenu. Picking an entry updates keep, writes the
 * count to settings.keepCount and then closes the menu.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.R

/**
 * The entry equal to keep.value is highlighted; for example, with keep at 10 only the option 10 is
 * accented. If keep matches no option, no entry is highlighted.
 */
@Composable
internal fun ColumnScope.KeepOptionsMenu(
    keep: MutableState<Int>,
    settings: DebugExportSettings,
    keepMenu: MutableState<Boolean>,
) {
    // One entry per keep-count option; the current choice is highlighted.
    EXPORT_KEEP_OPTIONS.forEach { n ->
        DropdownMenuItem(
            text = {
                Text(
                    uiString(R.string.l10n_backup_sync_screen_n_9e03569f, n),
                    color = if (n == keep.value) Palette.accent else Palette.textPrimary,
                    style = NoopType.body,
                )
            },
            onClick = {
                keep.value = n
                settings.keepCount = n
                keepMenu.value = false
            },
        )
    }
}
