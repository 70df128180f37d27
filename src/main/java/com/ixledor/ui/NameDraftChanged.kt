/*
 * Text-change callback that writes each new string, as given, into the name draft state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class NameDraftChanged(private val nameDraft: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        nameDraft.value = it
    }
}
