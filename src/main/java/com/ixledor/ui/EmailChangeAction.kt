/*
 * Callback writing each new text value into the shared email state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class EmailChangeAction(
    private val email: MutableState<String>,
) : (String) -> Unit {    override fun invoke(value: String) {
        email.value = value
    }
}
