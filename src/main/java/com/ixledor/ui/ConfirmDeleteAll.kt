/*
 * Sets the shared delete-all confirmation flag; nothing here clears it again.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteAll(
    private val confirmDeleteAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteAll.value = true
    }
}
