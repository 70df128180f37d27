/*
 * Opens the marker editor filled with an existing marker's id, time, type and text, tied to the
 * session this instance was built for.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector.Marker
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary

internal class EditMarker(
    private val session: SessionSummary,
    private val markerEditor: MutableState<MarkerEditor?>,
) : (Marker) -> Unit {
    override fun invoke(marker: Marker) {
        // OpenMarkerEditor passes a null markerId; here the marker's own id is kept.
        markerEditor.value =
            MarkerEditor(
                sessionId = session.id,
                markerId = marker.id,
                atMs = marker.atMs,
                type = marker.type,
                text = marker.text,
            )
    }
}
