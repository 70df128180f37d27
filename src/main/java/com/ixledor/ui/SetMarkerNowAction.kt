package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SetMarkerNowAction(
    private val editor: MarkerEditor,
    private val markerNowMs: Long,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        // markerNowMs is fixed when this action is built, not read on click.
        markerEditorState.value = editor.copy(atMs = markerNowMs)
    }
}
