/*
 * Binds one marker to the onEditMarker callback, giving a no-argument action that passes that
 * marker on each call.
 */
package com.ixledor.ui

import com.ixledor.testcentre.GroundTruthCollector

internal class EditMarkerAction(
    private val onEditMarker: (GroundTruthCollector.Marker) -> Unit,
    private val marker: GroundTruthCollector.Marker,
) : () -> Unit {
    override fun invoke() {
        onEditMarker(marker)
    }
}
