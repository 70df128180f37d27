/*
 * Removes the editor's marker from its session in the collector. It then reloads the session list
 * so the screen shows the change, and closes the editor.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class DeleteMarkerAction(
    private val collector: GroundTruthCollector,
    private val editor: MarkerEditor,
    private val sessionsState: MutableState<List<GroundTruthCollector.SessionSummary>>,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        collector.deleteMarker(editor.sessionId, editor.markerId)
        sessionsState.value = collector.sessions()
        markerEditorState.value = null
    }
}
