/*
 * Puts the folder card inside a NoopCard as a single lazy-list item.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

// List item wrapping the backup folder card.
@Composable
internal fun LazyItemScope.BackupSyncItem(
    treeUri: MutableState<Uri?>,
    busy: MutableState<Boolean>,
    pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
) {
    // The 20 dp margin is fixed here, not set by the caller.
    NoopCard(margin = 20.dp) {
        // Forwards the same state objects, so card updates reach callers.
        BackupSyncCardContent(treeUri, busy, pickFolder)
    }
}
