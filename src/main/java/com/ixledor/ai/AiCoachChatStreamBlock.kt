/*
 * Checks the key, server settings and history, then streams a reply through the chosen provider
 * and passes each text piece to onDelta. With consent, a context block is injected into the
 * history; without consent, a fixed note is injected instead. The injected history is trimmed and
 * given a dropped-turn summary before dispatch.
 */
package com.ixledor.ai

import android.content.Context
import com.ixledor.ui.HealthYantraWellness

/**
 * Body of the [AiCoach.chatStream] coroutine.
 */
internal suspend fun AiCoach.chatStreamBlock(
    ctx: Context,
    provider: AiProvider,
    customBaseUrl: String,
    model: String,
    history: List<ChatMsg>,
    consent: Boolean,
    includeSignals: Boolean,
    onDelta: (String) -> Unit,
    customAuthHeader: CustomAiAuthHeader? = null,
) {
    val key = AiKeyStore.read(ctx, provider)
    // A missing key is allowed only for CUSTOM, so the later key!! uses for ANTHROPIC and GEMINI
    // never see null.
    if (key == null && provider != AiProvider.CUSTOM) throw Exception("No API key set. Add your ${provider.displayName} key to use the coach.")
    if (provider == AiProvider.CUSTOM) {
        if (customBaseUrl.isBlank()) throw IllegalArgumentException("Set your server URL first.")
        if (model.isBlank()) throw IllegalArgumentException("Pick a model your server serves.")
    }
    if (history.isEmpty()) throw IllegalArgumentException("Ask a question first.")
    // Together with the empty check, this ensures the history ends on a user turn before anything
    // is sent.
    require(history.last().role == "user") { "The last message must be your question." }

    val fullHistory = if (consent) {
        // Each source is wrapped in runCatching, so a failing source only drops its own piece:
        // days fall back to an empty list and the others to null.
        val days = runCatching { repo.daysMerged(activeStrapId()) }.getOrDefault(emptyList())
        val stress = runCatching { stressLineToday() }.getOrNull()
        val sig = if (includeSignals) runCatching { buildSignalsContext() }.getOrNull() else null
        val workouts = runCatching { recentWorkoutsBlock(ctx) }.getOrNull()
        val ctxBlock = buildString {
            append(buildContext(days))
            append(HealthYantraWellness.sharedContext(ctx))
            // Blank pieces are skipped, so no empty paragraphs or stray separators enter the
            // block.
            if (!workouts.isNullOrBlank()) append("\n\n").append(workouts)
            if (!stress.isNullOrBlank()) append("\n\n").append(stress)
            if (!sig.isNullOrBlank()) append("\n\n").append(sig)
        }
        injectContext(history, ctxBlock)
    } else {
        injectContext(history, "NOTE: The user has not granted access to their biometric data. Coach generally and encourage them to enable \"Let the coach use my data\" for tailored guidance.")
    }

    // Resolve the effective system prompt so the streaming path uses the same instructions.
    val thisSystemPrompt = AiCoach.resolveSystemPrompt(ctx)

    // Trim the prompt window to the last 10 turns, then add a summary of what was dropped.
    // [fullHistory] keeps everything for the transcript.
    val grounded = AiCoach.trimmedHistory(fullHistory, 10)
    // The summary is built from the untrimmed history, because the dropped turns exist only there.
    val dispatched = injectDroppedSummary(grounded, fullHistory)
    // Per-provider streaming dispatch.
    when (provider) {
        AiProvider.OPENAI -> callOpenAiCompatibleStream(provider, provider.endpoint, model, key, dispatched, thisSystemPrompt, onDelta)
        AiProvider.ANTHROPIC -> callAnthropicStream(provider, model, key!!, dispatched, thisSystemPrompt, onDelta)
        AiProvider.GEMINI -> callGeminiStream(provider, model, key!!, dispatched, thisSystemPrompt, onDelta)
        AiProvider.CUSTOM -> callOpenAiCompatibleStream(provider, customChatUrl(customBaseUrl), model, key, dispatched, thisSystemPrompt, onDelta, customAuthHeader)
    }
}
