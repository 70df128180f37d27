package com.ixledor.ui

import kotlinx.coroutines.launch

// Launches the pending-report build for a mode in the screen's scope.
internal class ExportPendingReport(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val mode: com.ixledor.testcentre.TestMode,
    private val vm: AppViewModel,
    private val pendingReport: androidx.compose.runtime.MutableState<PendingReport?>
) : (() -> Unit) {
    override fun invoke() {
        // Runs in the screen's scope, so the click returns at once; the report appears when the
        // loader sets the state.
        scope.launch(block = PendingReportLoader(context, mode, vm, pendingReport))
    }
}
