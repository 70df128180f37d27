/*
 * Stops ground-truth capture and publishes the returned snapshot, stops the IMU capture over BLE,
 * then reloads the session list.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary
import com.ixledor.testcentre.GroundTruthCollector.Snapshot

internal class StopGroundTruthCapture(
    private val collector: GroundTruthCollector,
    private val vm: AppViewModel,
    private val state: MutableState<Snapshot>,
    private val sessions: MutableState<List<SessionSummary>>,
) : () -> Unit {
    override fun invoke() {
        val snapshot = collector.stop()
        state.value = snapshot
        // This runs after the collector has stopped. Unlike the finish call in ExportSession, it
        // takes no session id.
        vm.ble.stopGroundTruthImuCapture()
        sessions.value = collector.sessions()
    }
}
