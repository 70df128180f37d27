/*
 * Shows the note text field bound to the shared note state, with edits written back by NoteChange.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The optional note field. */
internal class NoteContent(
    private val note: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state during composition makes this field redraw when the note changes.
        val n = note.value
        EditorTextField(value = n, onChange = remember { NoteChange(note) }, placeholder = "e.g. fasting, morning draw")
    }
}
