/*
 * Replaces the editor's text on each change and truncates it, so 520 characters in keeps the first
 * 500. The collector sees it only on save.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SetMarkerTextAction(
    private val editor: MarkerEditor,
    private val markerEditorState: MutableState<MarkerEditor?>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Marker text is capped at 500 characters.
        markerEditorState.value = editor.copy(text = text.take(500))
    }
}
