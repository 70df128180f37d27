/*
 * Sets the askMakeActive flag to true and never clears it.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class ShowMakeActivePrompt(private val askMakeActive: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        askMakeActive.value = true
    }
}
