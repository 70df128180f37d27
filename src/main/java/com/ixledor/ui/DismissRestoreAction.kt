/*
 * Dismiss handler that only closes the restore prompt, leaving data untouched.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class DismissRestoreAction(
    private val confirmRestore: MutableState<Boolean>,
) : () -> Unit {    override fun invoke() {
        confirmRestore.value = false
    }
}
