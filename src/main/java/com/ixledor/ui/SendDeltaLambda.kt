/*
 * Streams reply text into the assistant's placeholder message by appending each delta to a shared
 * buffer.
 */
package com.ixledor.ui

import com.ixledor.ai.ChatMsg
import kotlin.jvm.internal.Ref

internal class SendDeltaLambda(
    private val requestScope: String,
    private val model: CoachViewModel,
    private val requestGeneration: String,
    private val accumulated: Ref.ObjectRef<String>,
    private val placeholderId: String
) : (String) -> Unit {
    override fun invoke(delta: String) {
        // Ignore deltas from a request that a scope change or transcript reset has superseded.
        if (requestScope == model.historyScope() && requestGeneration == model.transcriptGeneration) {
            // The buffer persists across calls, so deltas "Hel" then "lo" show "Hello".
            accumulated.element += delta
            // Builds a new list, leaving other messages as they are. If the placeholder is
            // missing, the content stays the same.
            model._messages.value = model._messages.value.map {
                if (it.id == placeholderId)
                    ChatMsg(
                        id = placeholderId,
                        role = "assistant",
                        text = accumulated.element
                    )
                else it
            }
        }
    }
}
