package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Confirms the delete dialog: deletes the conversation and closes the dialog.
internal class DeleteConfirmAction(
    private val model: CoachViewModel,
    private val conversation: HealthYantraConversation,
    private val remove: MutableState<HealthYantraConversation?>,
) : () -> Unit {
    /**
     * Deletes the conversation captured at construction, not whatever remove.value holds.
     */
    override fun invoke() {
        model.deleteConversation(conversation.id)
        remove.value = null
    }

}
