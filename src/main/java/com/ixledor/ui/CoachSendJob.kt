/*
 * Runs one Coach chat send and settles its placeholder reply. It reads the saved consent, streams
 * a reply for every message except the last, then swaps the placeholder for the trimmed streamed
 * text. If the stream fails, it swaps in the partial text or removes the placeholder. Each step
 * first checks that the history scope and transcript generation still match the ones captured for
 * this request, so an outdated send changes nothing. The finally block always clears the sending
 * flag, but saves messages only while the request is still current.
 */
package com.ixledor.ui

import android.app.Application
import android.content.Context

import com.ixledor.R
import com.ixledor.ai.AiKeyRejectedException
import com.ixledor.ai.AiKeyStore
import com.ixledor.ai.ChatMsg

import kotlin.jvm.internal.Ref

/**
 * accumulated is the same holder handed to SendDeltaLambda, so its element holds the streamed text
 * when chatStream returns or throws.
 */
internal class CoachSendJob(
    private val appCtx: Context,
    private val model: CoachViewModel,
    private val requestScope: String,
    private val requestGeneration: String,
    private val accumulated: Ref.ObjectRef<String>,
    private val placeholderId: String,
) {
    suspend fun run() {
        try {
            try {
                // Reflect the persisted opt-in at send time and hand the flag to the provider.
                val consent = AiKeyStore.readConsent(appCtx)
                // Publishing consent before streaming keeps the UI in line with the value this
                // request actually sends.
                model._consent.value = consent
                model.aiCoach.chatStream(
                    appCtx = appCtx,
                    history = model._messages.value.dropLast(1),
                    provider = model._provider.value,
                    model = model._model.value,
                    consented = consent,
                    customBaseUrl = model._customBaseUrl.value,
                    customAuthHeader = model._customAuthHeader.value,
                    includeToolSignals = consent && NoopPrefs.coachSignals(appCtx),
                    onToken = SendDeltaLambda(
                        requestScope, model, requestGeneration, accumulated, placeholderId
                    )
                )
                // A changed scope or generation means the transcript was switched or reset
                // mid-stream; returning here leaves the new transcript alone, and finally then
                // skips persisting.
                if (requestScope != model.historyScope() || requestGeneration != model.transcriptGeneration) {
                    return
                }
                val finalText = accumulated.element.trim()
                // Only the message with placeholderId is replaced; whitespace-only output counts
                // as empty and falls back to coach_no_reply.
                model._messages.value = model._messages.value.map {
                    if (it.id == placeholderId)
                        ChatMsg(
                            placeholderId,
                            "assistant",
                            finalText.ifEmpty { model.getApplication<Application>().getString(R.string.coach_no_reply) }
                        )
                    else it
                }
            } catch (t: Exception) {
                if (requestScope != model.historyScope() || requestGeneration != model.transcriptGeneration) {
                    return
                }
                val partial = accumulated.element.trim()
                // With streamed text, the interrupted message wraps what arrived; with nothing
                // streamed, the placeholder is dropped entirely.
                if (partial.isNotEmpty()) {
                    // Keep the text already streamed, flag it as cut off.
                    model._messages.value = model._messages.value.map {
                        if (it.id == placeholderId)
                            ChatMsg(
                                placeholderId,
                                "assistant",
                                model.getApplication<Application>().getString(R.string.coach_stream_interrupted, partial)
                            )
                        else it
                    }
                } else {
                    model._messages.value = model._messages.value.filterNot { it.id == placeholderId }
                }
                model._error.value = t.message ?: "Something went wrong. Please try again."
                // Reset on every failure, so a later non-key error clears an earlier rejected-key
                // state.
                model._keyRejected.value = t is AiKeyRejectedException
            }
        } finally {
            model._sending.value = false
            if (requestScope == model.historyScope() && requestGeneration == model.transcriptGeneration) {
                model.persistMessages()
            }
        }
    }
}
