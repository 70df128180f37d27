/*
 * Saves a session comment through the collector, then updates the shown list itself instead of
 * reloading it from the collector.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary

internal class SaveSessionComment(
    private val collector: GroundTruthCollector,
    private val session: SessionSummary,
    private val sessions: MutableState<List<SessionSummary>>,
) : (String) -> Unit {
    override fun invoke(comment: String) {
        collector.setComment(session.id, comment)
        // Only the entry with the matching id is copied with the new comment. If none matches, the
        // list keeps the same contents.
        sessions.value = sessions.value.map { item ->
            if (item.id == session.id) item.copy(comment = comment) else item
        }
    }
}
