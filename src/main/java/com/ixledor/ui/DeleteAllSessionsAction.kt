/*
 * Deletes every stored session after confirmation. It ends IMU capture for each listed session,
 * clears the collector, reloads the session list and snapshot from it, and closes the confirm
 * dialog.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class DeleteAllSessionsAction(
    private val collector: GroundTruthCollector,
    private val sessionsState: MutableState<List<GroundTruthCollector.SessionSummary>>,
    private val vm: AppViewModel,
    private val snapshotState: MutableState<GroundTruthCollector.Snapshot>,
    private val confirmDeleteAllState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Ids are read from the list held before deletion, since the list is replaced by the
        // reload below.
        sessionsState.value.forEach { vm.ble.finishGroundTruthImuCapture(it.id) }
        collector.deleteAllSessions()
        sessionsState.value = collector.sessions()
        snapshotState.value = collector.snapshot()
        confirmDeleteAllState.value = false
    }
}
