package com.ixledor.ui

import com.ixledor.ai.ChatMsg
import com.ixledor.data.CoachMessageRow
import java.time.LocalDate

internal class CoachLoadPersistedMessagesLambda(
    private val rows: List<CoachMessageRow>,
    private val model: CoachViewModel
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // Fold the prior single chat into the library once, read-only.
        if (rows.isNotEmpty()) {
            val legacyMsgs = rows.sortedBy { it.orderIndex }.map { ChatMsg(id = it.id, role = it.role, text = it.text) }
            // Derived from the first row, so repeated loads compute the same legacy id.
            val legacyId = "legacy-${rows.first().id}"
            // Skips the import if that id exists or any conversation already holds the first
            // message, so the import happens at most once.
            val already = model.historyRead().any { it.id == legacyId || it.messages.any { m -> m.id == legacyMsgs.first().id } }
            if (!already) {
                // createdAt is in seconds; times 1000 gives milliseconds, e.g. 1700000000 becomes
                // 1700000000000.
                model.conversationLibrary.save(
                    HealthYantraConversation(
                        legacyId,
                        "Previous conversation (read only)",
                        false,
                        rows.maxOf { it.createdAt } * 1000L,
                        legacyMsgs,
                        "legacy-unassigned"
                    )
                )
            }
        }
        // Runs after the possible save so the history includes the legacy entry.
        model.refreshHistory()
        // Restore the first non-archived transcript of the current account's scope updated today.
        val scope = model.historyScope()
        val today = LocalDate.now().toEpochDay()
        val todays = model.historyRead().firstOrNull {
            // updated is in milliseconds; dividing by 1000 gives the seconds localEpochDay takes.
            it.scope == scope && !it.archived && CoachViewModel.localEpochDay(it.updated / 1000) == today
        }
        if (todays != null) {
            model.currentConversationId = todays.id
            model._messages.value = todays.messages
            model.conversationDay = today
            // Only today's transcript is restored; older days stay reachable, read-only, in the
            // history (refreshHistory above).
        }
    }
}
