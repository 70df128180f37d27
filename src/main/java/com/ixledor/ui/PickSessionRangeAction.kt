/*
 * Opens a date-time picker to change an ended session's end time, starting at its current end. The
 * choice is bounded by the session start and the present, and SessionRangeChangeHandler stores it.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class PickSessionRangeAction(
    private val context: Context,
    private val session: GroundTruthCollector.SessionSummary,
    private val collector: GroundTruthCollector,
    private val sessionsState: MutableState<List<GroundTruthCollector.SessionSummary>>,
) : () -> Unit {
    override fun invoke() {
        // Throws IllegalArgumentException when the session has no end time, so this should only be
        // offered for ended sessions.
        val currentEndMs = requireNotNull(session.endedAtMs)
        // The new end time must lie between the session start and now.
        pickDateTime(
            context,
            currentEndMs,
            session.startedAtMs,
            System.currentTimeMillis(),
            SessionRangeChangeHandler(collector, session, sessionsState),
        )
    }
}
