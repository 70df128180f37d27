/*
 * Lets the user pick a new start time for a session through a date-time picker. It saves the
 * chosen start with the session's recorded end, then reloads the session list.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary

internal class EditSessionRange(
    private val context: Context,
    private val session: SessionSummary,
    private val collector: GroundTruthCollector,
    private val sessions: MutableState<List<SessionSummary>>,
) : () -> Unit {
    /**
     * The last time argument falls back from endedAtMs to capturedEndedAtMs to startedAtMs. A
     * session with neither end time still gets a value, equal to its start.
     */
    override fun invoke() {
        // Earliest selectable start is 2000-01-01T00:00:00Z.
        pickDateTime(
            context,
            session.startedAtMs,
            946684800000L,
            session.endedAtMs ?: session.capturedEndedAtMs ?: session.startedAtMs,
        ) { startedAtMs ->
            collector.setSessionRange(session.id, startedAtMs, requireNotNull(session.endedAtMs))
            // Reloaded after the save so the list shows the stored range.
            sessions.value = collector.sessions()
        }
    }
}
