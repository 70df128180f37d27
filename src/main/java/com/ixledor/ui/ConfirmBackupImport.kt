/*
 * Confirms a pending backup import as a no-argument function: it closes the oversize-restore
 * prompt, sets the busy flag, imports from pendingUri on the IO dispatcher, then clears the flag
 * and reports the result through a toast or the shared failure state.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixledor.data.DataBackup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmBackupImport(


    private val scope: CoroutineScope,
    private val oversizeRestore: MutableState<Pair<Uri?, String?>?>,
    private val backupBusy: MutableState<Boolean>,
    private val context: Context,
    private val pendingUri: Uri,
    private val backupFailure: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
            // Both are set before launching, so the prompt closes and the busy state shows before
            // any import work begins.
            oversizeRestore.value = null; backupBusy.value = true
                        scope.launch {
                            val outcome = withContext(Dispatchers.IO) {
                                DataBackup.importFrom(context, pendingUri, true)
                            }
                            backupBusy.value = false
                            // Results other than NeedsRestart, Failed and TooLarge show nothing,
                            // and the busy flag is cleared in every case.
                            when (outcome) {
                                is DataBackup.ImportResult.NeedsRestart -> Toast.makeText(
                                    context,
                                    "Backup imported. Fully close and reopen AROGYANTRA for it to take effect.",
                                    Toast.LENGTH_LONG,
                                ).show()
                                is DataBackup.ImportResult.Failed -> backupFailure.value = outcome.message
                                is DataBackup.ImportResult.TooLarge -> backupFailure.value = outcome.message
                                else -> {}
                            }
                        }
    }
}
