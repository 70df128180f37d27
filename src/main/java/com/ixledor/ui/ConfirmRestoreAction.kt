/*
 * Confirm handler that closes the restore prompt and starts restore staging in the background.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.data.HealthyantraCloudSnapshots
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ConfirmRestoreAction(
    private val scope: CoroutineScope,
    private val confirmRestore: MutableState<Boolean>,
    private val context: Context,
) : () -> Unit {    override fun invoke() {
        // Cleared before launching, so the prompt closes even while staging runs.
        confirmRestore.value = false
        scope.launch { HealthyantraCloudSnapshots.stageRestore(context) }
    }
}
