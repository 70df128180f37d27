/*
 * Cancels deletion by clearing the conversation awaiting removal, without deleting.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class DismissRemoveAction(
    private val remove: MutableState<HealthYantraConversation?>,
) : () -> Unit {
    override fun invoke() {
        remove.value = null
    }

}
