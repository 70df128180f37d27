package com.ixledor.ui

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Exports the strap log text from `vm.ble.exportLogText()` via
 * [LogExport.shareStrapLog], keeping the busy flag set while it runs.
 */
private class StrapLogExportAction(
    private val scope: CoroutineScope,
    private val strapLogBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val context: Context,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        strapLogBusy.value = true
        scope.launch {
            // The finally block clears the busy flag even when the export throws or the coroutine
            // is cancelled.
            try {
                val text = vm.ble.exportLogText()
                LogExport.shareStrapLog(context, text)
            } finally {
                strapLogBusy.value = false
            }
        }
    }
}
