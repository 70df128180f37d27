/*
 * Writes the marker editor's contents to the collector, adding a new marker or replacing an
 * existing one. It then reloads the session list and closes the editor.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class SaveMarkerAction(
    private val editor: MarkerEditor,
    private val collector: GroundTruthCollector,
    private val sessionsState: MutableState<List<GroundTruthCollector.SessionSummary>>,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        val markerId = editor.markerId
        // A null markerId marks a new marker, and addMarker takes no id. Otherwise the existing id
        // is kept, so the stored marker is replaced in place.
        if (markerId == null) {
            collector.addMarker(editor.sessionId, editor.atMs, editor.type, editor.text)
        } else {
            collector.updateMarker(
                editor.sessionId,
                GroundTruthCollector.Marker(markerId, editor.atMs, editor.type, editor.text),
            )
        }
        sessionsState.value = collector.sessions()
        markerEditorState.value = null
    }
}
