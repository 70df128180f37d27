/*
 * Shows one primary button with a cloud-sync icon that passes clicks straight to the caller's
 * onOpenBackupSync callback.
 */
package com.ixledor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.runtime.Composable
import com.ixledor.R

/**
 * Shortcut into the automatic backup setup.
 */
internal class SettingsBackupSyncContent(
    private val onOpenBackupSync: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The bare true fills the fourth parameter by position. This button reads no busy flag.
        NoopButton(
            title = uiString(R.string.l10n_settings_screen_set_up_automatic_backups_00b4780c),
            icon = Icons.Filled.CloudSync,
            kind = NoopButtonKind.Primary,
            true,
            onClick = onOpenBackupSync,
        )
    }
}
