/*
 * Draws the restore card and decides which restore picker its button opens. The class keeps no
 * state of its own: it only writes into MutableState objects that the caller owns, so the caller
 * has to watch snapshots and showSnapshotPicker to show the snapshot picker. Snapshot listing runs
 * on Dispatchers.IO inside the supplied scope, and the results are written back on that scope's
 * dispatcher. DismissSnapshotPicker clears the same flag.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.ixledor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Restore trigger card.
 *
 * When the tree URI is set and contains snapshots, we repopulate
 * `snapshots` + flip `showSnapshotPicker`; otherwise (no tree, no snapshots,
 * or listing failed) we fall back to the single-file picker.
 */
internal class BackupSyncItemContent(
    private val busy: MutableState<Boolean>,
    private val pickRestoreFile: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val scope: CoroutineScope,
    private val treeUri: MutableState<Uri?>,
    private val context: Context,
    private val snapshots: MutableState<List<BackupSync.SnapshotDoc>>,
    private val showSnapshotPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        with(item) {
            NoopCard(padding = 20.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        uiString(R.string.l10n_backup_sync_screen_restore_3cbe6d6b),
                        style = NoopType.headline,
                        color = Palette.textPrimary,
                    )
                    Text(
                        uiString(R.string.l10n_backup_sync_screen_replace_this_device_s_data_with_b8679c51),
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                    // The button is disabled while busy is true, so no restore can be started from
                    // this card while another operation is running.
                    NoopButton(
                        uiString(R.string.l10n_backup_sync_screen_restore_from_a_backup_c28917c6),
                        onClick = {
                            val tree = treeUri.value
                            if (tree == null) {
                                // The file the user picks comes back through the launcher's own
                                // result callback, not through this method.
                                pickRestoreFile.launch(RESTORE_MIME_TYPES)
                            } else {
                                scope.launch {
                                    // Listing folder documents can block, so it runs on the IO
                                    // dispatcher; execution then resumes on the scope's dispatcher
                                    // before any state is changed.
                                    val docs = withContext(Dispatchers.IO) {
                                        // Any exception from the listing becomes an empty list, so
                                        // a failed listing falls back to the file picker.
                                        runCatching {
                                            BackupSync.listSnapshotDocs(context, tree)
                                        }.getOrDefault(emptyList())
                                    }
                                    if (docs.isEmpty()) {
                                        pickRestoreFile.launch(RESTORE_MIME_TYPES)
                                    } else {
                                        // The list is set before the flag so that the picker
                                        // already has its snapshots when it first appears.
                                        snapshots.value = docs
                                        showSnapshotPicker.value = true
                                    }
                                }
                            }
                        },
                        kind = NoopButtonKind.Secondary,
                        icon = Icons.Filled.Restore,
                        enabled = !busy.value,
                    )
                }
            }
        }
    }
}
