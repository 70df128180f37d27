package com.ixledor.ui

import kotlinx.coroutines.CoroutineScope

// Builds the pending report for a mode from the exported BLE log and
// stores it in the screen's pending-report state.
internal class PendingReportLoader(
    private val context: android.content.Context,
    private val mode: com.ixledor.testcentre.TestMode,
    private val vm: AppViewModel,
    private val pendingReport: androidx.compose.runtime.MutableState<PendingReport?>
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(receiver: CoroutineScope) {
        // The log is exported first, so the report reflects the log at the moment of this build.
        val ble = vm.ble.exportLogText()
        // Replaces any earlier pending report, and only once the build has finished.
        pendingReport.value = buildPending(context, mode, ble, vm)
    }
}
