/*
 * Renders the settings backup section: a row of three equally wide buttons for export, import and
 * CSV export, a busy indicator, a note that import overwrites existing data, and a warning that
 * the archive is unencrypted. A single MutableState flag, backupBusy, is shared by every button
 * and its click handler. While the flag is true, all three buttons are disabled and the busy row
 * appears. The three launchers come from the caller and are only handed on to the click handlers.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * Backup controls — Export/Import/CSV buttons, busy row, overwrite note, unencrypted-archive warning.
 */
internal class SettingsBackupContent(
    private val backupBusy: MutableState<Boolean>,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val csvExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    /**
     * As an invoke operator, the instance is called like a composable function from its parent's
     * composition.
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Reading backupBusy.value during composition subscribes this scope to the flag,
                // so any change recomposes the buttons' enabled state. Each handler gets its own
                // launcher and the same flag object.
                NoopButton(
                    title = uiString(R.string.l10n_settings_screen_export_0a116345),
                    kind = NoopButtonKind.Primary,
                    enabled = !backupBusy.value,
                    modifier = Modifier.weight(1f),
                    onClick = SettingsBackupExportClick(
                        exportLauncher = exportLauncher,
                        backupBusy = backupBusy,
                    ),
                )
                // weight(1f) on each of the three buttons splits the Row's width equally, so for
                // example a 300dp row less two 12dp gaps gives each button 92dp.
                NoopButton(
                    title = uiString(R.string.l10n_settings_screen_import_4834caf8),
                    kind = NoopButtonKind.Secondary,
                    enabled = !backupBusy.value,
                    modifier = Modifier.weight(1f),
                    onClick = SettingsBackupImportClick(
                        importLauncher = importLauncher,
                        backupBusy = backupBusy,
                    ),
                )
                NoopButton(
                    title = uiString(R.string.l10n_settings_screen_export_csv_6bce63a3),
                    kind = NoopButtonKind.Secondary,
                    enabled = !backupBusy.value,
                    modifier = Modifier.weight(1f),
                    onClick = SettingsBackupCsvExportClick(
                        csvExportLauncher = csvExportLauncher,
                        backupBusy = backupBusy,
                    ),
                )
            }

            // The busy row exists only while the flag is true, so the column gains one spaced item
            // during an operation and loses it afterwards.
            if (backupBusy.value) {
                NoopBusyRow()
            }

            // This note is shown whether or not an operation is running.
            SettingsNoteRow(
                icon = Icons.Filled.Info,
                tint = Palette.textTertiary,
                text = uiString(R.string.l10n_settings_screen_importing_overwrites_everything_currently_on_this_297b76ae),
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                // Icon and warning text are read out as one element.
                modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
            ) {
                // The icon has no description of its own, because the merged semantics of the row
                // let the warning text beside it speak for both.
                HealthYantraIcon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    tint = Palette.statusWarning,
                    modifier = Modifier.size(16.dp),
                )
                Text(
                    text = uiString(R.string.l10n_settings_screen_this_is_a_plain_unencrypted_archive_b0dfe63d),
                    style = NoopType.caption,
                    color = Palette.statusWarning,
                )
            }
        }
    }
}
