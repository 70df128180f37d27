/*
 * Renders the backup folder card as a column of texts, a warning row and a button, driven by two
 * shared states. treeUri picks both the status line and the button label, and busy disables the
 * button. The button hands off to PickFolderAction, which opens the picker with no starting
 * folder.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

// Backup folder card: current folder, tips, an unencrypted warning and the folder picker button.
@Composable
internal fun BackupSyncCardContent(
    treeUri: MutableState<Uri?>,
    busy: MutableState<Boolean>,
    pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
) {
    // Children stack top to bottom with 10 dp gaps and align to the start edge, so the warning row
    // and button line up with the text.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            uiString(R.string.l10n_backup_sync_screen_backup_folder_2a33df93),
            style = NoopType.headline,
            color = Palette.textPrimary,
        )
        // The !! is only reached when the null check has just failed, so a missing folder shows
        // the prompt instead of calling folderLabel.
        Text(
            if (treeUri.value == null) "No folder chosen yet. Pick one your cloud app already syncs, or any local folder."
            else "Saving to: ${folderLabel(treeUri.value!!)}",
            style = NoopType.footnote,
            color = Palette.textTertiary,
        )
        // The accent color sets this tip apart from the tertiary status line above it.
        Text(
            uiString(R.string.l10n_backup_sync_screen_tip_a_desktop_drive_dropbox_app_2eaff1e3),
            style = NoopType.caption,
            color = Palette.accent,
        )
        // Warns that these backups are not encrypted.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With a null contentDescription, screen readers skip the icon and read only the
            // warning text beside it.
            HealthYantraIcon(
                Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Palette.statusWarning,
            )
            Text(
                uiString(R.string.l10n_backup_sync_screen_these_backups_are_unencrypted_too_if_53e70fe8),
                style = NoopType.caption,
                color = Palette.statusWarning,
            )
        }
        // The label follows treeUri like the status line above, and while busy is true the button
        // cannot open the picker.
        NoopButton(
            label = if (treeUri.value == null) "Choose folder" else "Change folder",
            leadingIcon = Icons.Filled.FolderOpen,
            kind = NoopButtonKind.Secondary,
            enabled = !busy.value,
            onClick = PickFolderAction(pickFolder),
        )
    }
}
