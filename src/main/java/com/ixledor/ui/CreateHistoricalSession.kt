/*
 * Creates a ground-truth session that ends now and is backdated for the active strap, then reloads
 * the session list from the collector.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary

internal class CreateHistoricalSession(
    private val collector: GroundTruthCollector,
    private val vm: AppViewModel,
    private val sessions: MutableState<List<SessionSummary>>,
) : () -> Unit {
    override fun invoke() {
        // One timestamp sets both ends, so the window is exactly 60 × 60,000 = 3,600,000 ms long.
        val now = System.currentTimeMillis()
        // Covers the last hour.
        collector.createHistoricalSession(
            vm.activeStrapId,
            now - 60 * 60_000L,
            now,
        )
        sessions.value = collector.sessions()
    }
}
