/*
 * Cancels renaming by clearing the target, leaving the typed title unchanged.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class DismissRenameAction(
    private val rename: MutableState<HealthYantraConversation?>,
) : () -> Unit {
    override fun invoke() {
        rename.value = null
    }

}
