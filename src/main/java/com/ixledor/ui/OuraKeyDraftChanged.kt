/*
 * Text-change callback that copies each input string, unchanged, into the Oura key draft state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class OuraKeyDraftChanged(private val ouraKeyDraft: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        ouraKeyDraft.value = input
    }
}
