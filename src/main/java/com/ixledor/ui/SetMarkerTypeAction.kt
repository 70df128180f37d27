/*
 * Sets the editor's marker type to the type fixed at construction. Nothing reaches the collector
 * until the marker is saved.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SetMarkerTypeAction(
    private val editor: MarkerEditor,
    private val type: String,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        markerEditorState.value = editor.copy(type = type)
    }
}
