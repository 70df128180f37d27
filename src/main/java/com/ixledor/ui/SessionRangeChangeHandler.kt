/*
 * Takes the end time picked for a session and stores it as the session's new range, keeping the
 * start unchanged, then reloads the session list.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class SessionRangeChangeHandler(
    private val collector: GroundTruthCollector,
    private val session: GroundTruthCollector.SessionSummary,
    private val sessionsState: MutableState<List<GroundTruthCollector.SessionSummary>>,
) : (Long) -> Unit {
    /**
     * chosenMs is passed on without checks; the picker bounds it between start and now.
     */
    override fun invoke(chosenMs: Long) {
        collector.setSessionRange(
            session.id,
            session.startedAtMs,
            chosenMs,
        )
        sessionsState.value = collector.sessions()
    }
}
