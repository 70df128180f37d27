/*
 * Moves the edited marker's time 10 seconds earlier in editor state only, so atMs 60000 becomes
 * 50000.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class ShiftMarkerBackAction(
    private val editor: MarkerEditor,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        markerEditorState.value = editor.copy(atMs = editor.atMs - 10_000L)
    }
}
