/*
 * Raises the busy flag, runs the backup on the IO dispatcher, then goes back to the calling scope
 * to update state and show a long toast.
 */
package com.ixledor.ui

import android.widget.Toast
import kotlinx.coroutines.launch

// "Back up now" click: runs the backup on IO, refreshes last-backup, toasts
// the result.
private class BackupNowClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
    private val lastMs: androidx.compose.runtime.MutableState<Long>,
) {
    operator fun invoke() {
        // Set before launching, so busy is already true when this call returns.
        busy.value = true
        scope.launch {
            try {
                val ok = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    BackupSync.backupNow(context).ok
                }
                // Reread from prefs after every attempt, successful or not.
                lastMs.value = BackupAutoPrefs.lastBackupMs(context)
                Toast.makeText(
                    context,
                    if (ok) "Backed up to your folder." else "Backup failed - re-pick the folder and try again.",
                    Toast.LENGTH_LONG,
                ).show()
            } finally {
                // In finally, so busy clears even if backupNow throws or the coroutine is
                // cancelled.
                busy.value = false
            }
        }
    }
}
