/*
 * Callback writing each new text value into the shared code state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class CodeChangeAction(
    private val code: MutableState<String>,
) : (String) -> Unit {    override fun invoke(value: String) {
        code.value = value
    }
}
