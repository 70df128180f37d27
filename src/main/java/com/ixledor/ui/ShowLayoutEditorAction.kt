/*
 * Sets the layout-editor flag to true on every call and never sets it back to false.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class ShowLayoutEditorAction(
    private val showLayoutEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLayoutEditor.value = true
    }
}
