/*
 * Deletes one confirmed session. It ends that session's IMU capture, removes it from the
 * collector, reloads the session list and snapshot, and clears the pending-delete state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class DeleteSessionAction(
    private val vm: AppViewModel,
    private val session: GroundTruthCollector.SessionSummary,
    private val collector: GroundTruthCollector,
    private val sessionsState: MutableState<List<GroundTruthCollector.SessionSummary>>,
    private val snapshotState: MutableState<GroundTruthCollector.Snapshot>,
    private val sessionPendingDeleteState: MutableState<GroundTruthCollector.SessionSummary?>,
) : () -> Unit {
    override fun invoke() {
        // Capture for this id ends first, while the session still exists in the collector.
        vm.ble.finishGroundTruthImuCapture(session.id)
        collector.deleteSession(session.id)
        sessionsState.value = collector.sessions()
        snapshotState.value = collector.snapshot()
        sessionPendingDeleteState.value = null
    }
}
