/*
 * Writes each edited note text straight into the shared note state, unchanged.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class NoteChange(
    private val note: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value
    }
}
