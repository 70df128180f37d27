/*
 * Opens a marker editor for the current session, stamped with the shared clock value, with a
 * "moment" kind and an empty note.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class GroundTruthCollectorMarkerAction(
    private val state: MutableState<GroundTruthCollector.Snapshot>,
    private val nowMs: MutableState<Long>,
    private val markerEditor: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        // With no session id, this returns and leaves the editor state unchanged.
        val sid = state.value.sessionId ?: return
        markerEditor.value = MarkerEditor(
            sessionId = sid,
            autoWhenTs = null,
            autoTsMs = nowMs.value,
            draftKind = "moment",
            draftNote = "",
        )
    }
}
