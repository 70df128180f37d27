/*
 * Starts ground-truth capture for the active strap and publishes the snapshot that start returns.
 * It then reloads the session list so the list reflects the capture.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary
import com.ixledor.testcentre.GroundTruthCollector.Snapshot

internal class StartGroundTruthCapture(
    private val collector: GroundTruthCollector,
    private val vm: AppViewModel,
    private val state: MutableState<Snapshot>,
    private val sessions: MutableState<List<SessionSummary>>,
) : () -> Unit {
    override fun invoke() {
        val snapshot = collector.start(vm.activeStrapId)
        state.value = snapshot
        sessions.value = collector.sessions()
    }
}
