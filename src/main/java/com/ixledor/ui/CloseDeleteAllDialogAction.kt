/*
 * Dismisses the delete-all confirmation by setting its shared Boolean state to false.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class CloseDeleteAllDialogAction(
    private val confirmDeleteAllState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteAllState.value = false
    }
}
