/*
 * Closes the marker editor by setting its shared state to null, without writing anything to the
 * collector.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class CloseMarkerEditorAction(
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        markerEditorState.value = null
    }
}
