package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Confirms the rename dialog: applies the entered title and closes the dialog.
internal class RenameConfirmAction(
    private val model: CoachViewModel,
    private val conversation: HealthYantraConversation,
    private val title: MutableState<String>,
    private val rename: MutableState<HealthYantraConversation?>,
) : () -> Unit {
    /**
     * Passes the title exactly as typed, with no trimming or blank check, then closes the dialog.
     */
    override fun invoke() {
        model.renameConversation(conversation.id, title.value)
        rename.value = null
    }

}
