package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SetMarkerNowAction(
    private val editor: MarkerEditor,
    private val markerNowMs: Long,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : () -> Unit {
    override fun invoke() {
        // The screen builds this action on each click, so markerNowMs is the click's time.
        markerEditorState.value = editor.copy(atMs = markerNowMs)
    }
}
