/*
 * Draws one conversation as a column with a title button that opens it, a message count and,
 * unless its scope is "legacy-unassigned", a wrapping row of Rename, Change model and Delete
 * buttons. Each click handler is a small function object holding the conversation and some
 * caller-owned MutableState holders. The handlers only write those holders or call
 * CoachViewModel.openConversation. Renaming and deleting finish later, in RenameConfirmAction and
 * DeleteConfirmAction. While sending is true, the title and Delete buttons are disabled.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ConversationDetailContent(
    private val conversation: HealthYantraConversation,
    private val model: CoachViewModel,
    private val reading: MutableState<HealthYantraConversation?>,
    private val open: MutableState<Boolean>,
    private val sending: State<Boolean>,
    private val rename: MutableState<HealthYantraConversation?>,
    private val title: MutableState<String>,
    private val remove: MutableState<HealthYantraConversation?>,
) {
    /**
     * The opt-in is required because FlowRow belongs to Compose's experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(12.dp)) {
            // The title button is disabled while a message is sending, so a conversation cannot be
            // opened mid-send.
            TextButton(
                onClick = SendMessageAction(conversation, model, reading, open),
                enabled = !sending.value,
            ) { Text(conversation.title) }
            Text(
                "${conversation.messages.size} messages",
                style = MaterialTheme.typography.labelSmall,
            )
            // Rename / change model / delete are not offered for legacy unassigned conversations.
            if (conversation.scope != "legacy-unassigned") {
                // FlowRow moves buttons to a new line when the width runs out.
                FlowRow {
                    TextButton(
                        onClick = RenameConversationAction(conversation, rename, title),
                    ) { Text("Rename") }
                    TextButton(
                        onClick = ConversationModelAction(model, conversation),
                    ) { Text("Change model") }
                    // Only Delete is tied to sending. Rename and Change model stay enabled during
                    // a send.
                    TextButton(
                        onClick = RemoveConversationAction(conversation, remove),
                        enabled = !sending.value,
                    ) { Text("Delete") }
                }
            }
        }
    }
}

internal class SendMessageAction(
    private val conversation: HealthYantraConversation,
    private val model: CoachViewModel,
    private val reading: MutableState<HealthYantraConversation?>,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The conversation is stored in reading before the view model opens it by id. Then open is set
     * to false.
     */
    override fun invoke() {
        reading.value = conversation
        model.openConversation(conversation.id)
        open.value = false
    }

}

internal class RenameConversationAction(
    private val conversation: HealthYantraConversation,
    private val rename: MutableState<HealthYantraConversation?>,
    private val title: MutableState<String>,
) : () -> Unit {
    /**
     * Setting rename marks the dialog target. Copying the current title gives the text field a
     * starting value that TitleChangeAction edits and RenameConfirmAction reads.
     */
    override fun invoke() {
        rename.value = conversation
        title.value = conversation.title
    }

}

internal class ConversationModelAction(
    private val model: CoachViewModel,
    private val conversation: HealthYantraConversation,
) : () -> Unit {
    override fun invoke() {
        // This makes the same view model call as SendMessageAction, but it leaves reading and open
        // as they are.
        model.openConversation(conversation.id)
    }

}

internal class RemoveConversationAction(
    private val conversation: HealthYantraConversation,
    private val remove: MutableState<HealthYantraConversation?>,
) : () -> Unit {
    override fun invoke() {
        // This only marks the conversation for removal. DeleteConfirmAction deletes it, and
        // DismissRemoveAction clears it.
        remove.value = conversation
    }

}
