/*
 * Generates a brief on demand. If that works, it adds the brief to the coach transcript and saves
 * it. If not, it shows a status message instead.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.R
import com.ixledor.ai.ChatMsg
import java.time.LocalDate

internal suspend fun generateBriefNow(appCtx: Context, model: CoachViewModel) {
    val out = CoachBriefScheduler.generateNow(appCtx)
    if (out != null) {
        // Runs before the append, so any retiring happens before the brief joins the transcript.
        model.retireStaleConversationIfNeeded()
        val text = model.application.getString(R.string.coach_today_brief_format, out)
        model.appendMessage(ChatMsg(role = "assistant", text = text))
        // Marks the transcript as today's, the same day the loader uses.
        model.conversationDay = LocalDate.now().toEpochDay()
        model.persistMessages()
    } else {
        model._briefStatus.value = "Couldn't generate a brief right now \u2014 check your key and data access."
    }
    // Cleared on both paths.
    model._briefGenerating.value = false
}
