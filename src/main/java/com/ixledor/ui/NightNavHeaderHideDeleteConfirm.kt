/*
 * Dismisses the delete confirmation by setting its flag to false, leaving the session untouched.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class NightNavHeaderHideDeleteConfirm(
    private val showDeleteConfirmState: MutableState<kotlin.Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmState.value = false
    }
}
