/*
 * Opens the marker editor for a new marker on a session, with a null markerId, type "moment" and
 * empty text.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary

internal class OpenMarkerEditor(
    private val session: SessionSummary,
    private val nowMs: MutableState<Long>,
    private val markerEditor: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        markerEditor.value =
            MarkerEditor(
                sessionId = session.id,
                markerId = null,
                atMs = session.endedAtMs ?: nowMs.value,
                type = "moment",
                text = "",
            )
    }
}
