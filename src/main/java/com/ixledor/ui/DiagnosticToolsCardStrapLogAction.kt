package com.ixledor.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shares the strap log text from the BLE layer; the busy flag is cleared when sharing ends, also on failure.
internal class DiagnosticToolsCardStrapLogAction(
    private val scope: CoroutineScope,
    private val strapLogBusy: MutableState<Boolean>,
    private val context: Context,
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        // Set before the coroutine starts, so the busy state shows as soon as the action is
        // tapped.
        strapLogBusy.value = true
        val ctx = context
        val appVm = vm
        scope.launch {
            try {
                val text = appVm.ble.exportLogText()
                LogExport.shareStrapLog(ctx, text)
            } finally {
                // Runs on success, exception or cancellation, so the busy flag never stays set.
                strapLogBusy.value = false
            }
        }
    }
}
