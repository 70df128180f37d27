/*
 * Renders the Backup & sync section as a lazy-list item: a padded NoopCard holding a Column with
 * 14dp gaps. All of the card's content comes from BackupSyncCardContent, which gets the same state
 * holders, context and scope unchanged.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// The Backup & sync NoopCard, tinted with the accent colour while automatic
// backup is on and a folder is picked.
private class BackupSyncItemContent(
    private val auto: androidx.compose.runtime.MutableState<Boolean>,
    private val treeUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    private val keep: androidx.compose.runtime.MutableState<Int>,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
    private val keepMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val backupMinute: androidx.compose.runtime.MutableState<Int>,
    private val lastMs: androidx.compose.runtime.MutableState<Long>,
    private val scope: kotlinx.coroutines.CoroutineScope,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Tinted only when both hold. Auto on with no folder, or a folder with auto off, gives a
        // null tint.
        NoopCard(padding = 20.dp, tint = if (auto.value && treeUri.value != null) com.ixledor.ui.Palette.accent else null) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Because this card reads auto and treeUri here, writes to them inside the content
                // also recompose the tint.
                BackupSyncCardContent(
                    auto, treeUri, keep, busy,
                    context, keepMenu, backupMinute, lastMs, scope,
                )
            }
        }
    }
}
