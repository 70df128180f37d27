/*
 * Edit callback that stores each edited string, as given, into the name draft state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class NameDraftEdited(private val nameDraft: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        nameDraft.value = it
    }
}
