package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the capture stats for every listed session, keyed by session id, using the
 * current clock value.
 */
internal class GroundTruthCollectorCaptureStatsLoader(
    private val sessions: MutableState<List<GroundTruthCollector.SessionSummary>>,
    private val collector: GroundTruthCollector,
    private val nowMs: MutableState<Long>,
) : suspend (CoroutineScope) -> Map<String, GroundTruthCollector.CaptureStats> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, GroundTruthCollector.CaptureStats> {
        // Duplicate session ids keep the stats of the last one listed. An empty session list gives
        // an empty map.
        return sessions.value.associate { it.id to collector.captureStats(it, nowMs.value) }
    }
}
