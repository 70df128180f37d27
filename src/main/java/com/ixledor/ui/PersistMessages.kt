/*
 * Replaces the stored messages with the whole snapshot, in list order, and silently swallows any
 * failed write.
 */
package com.ixledor.ui

import com.ixledor.ai.ChatMsg
import com.ixledor.data.CoachMessageRow

internal suspend fun persistMessages(
    snapshot: List<ChatMsg>,
    providerId: String,
    model: CoachViewModel
) {
    // The loader sorts by orderIndex and multiplies createdAt, which is in epoch seconds, by 1000.
    val rows = snapshot.mapIndexed { idx, m ->
        CoachMessageRow(
            m.id,
            m.role,
            m.text,
            providerId,
            createdAt = System.currentTimeMillis() / 1000L,
            orderIndex = idx
        )
    }
    runCatching { model.coachDao.replaceCoachMessages(rows) }
}
