package com.ixledor.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shares the capture log; the busy flag is cleared when sharing ends, also on failure.
internal class DiagnosticToolsCardCaptureShareAction(
    private val scope: CoroutineScope,
    private val captureShareBusy: MutableState<Boolean>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so the busy state shows at once and repeated taps can be blocked.
        captureShareBusy.value = true
        val ctx = context
        scope.launch {
            try {
                LogExport.shareCaptureLog(ctx)
            } finally {
                // Cleared whether sharing succeeds, throws or is cancelled.
                captureShareBusy.value = false
            }
        }
    }
}
