package com.ixledor.ai

import android.content.Context
import com.ixledor.ui.HealthYantraWellness

/**
 * Chat flow. Grounds the reply in the user's data - the days summary, the shared
 * wellness context, recent workouts, today's stress and (optionally) signal
 * classifications - each block only when populated, and all of it only when the
 * user has consented to share biometrics with the coach.
 *
 * Routing: OpenAI and Custom share one chat-completions request/reply, Anthropic
 * and Gemini have their own wire. The user's key is only ever read here.
 */
internal suspend fun AiCoach.chatBody(ctx: Context, provider: AiProvider, customBaseUrl: String, model: String, history: List<ChatMsg>, consent: Boolean, includeSignals: Boolean, customAuthHeader: CustomAiAuthHeader): String {
    // CUSTOM is the only keyless path (a self-hosted server can run unauthenticated).
    val key = AiKeyStore.read(ctx, provider)
    // Anthropic and Gemini dereference the key with !!, so this check must run before dispatch.
    if (key == null && provider != AiProvider.CUSTOM) {
        throw Exception("No API key set. Add your ${provider.displayName} key to use the coach.")
    }
    // The Custom endpoint comes only from customBaseUrl, so both the URL and the model are
    // required.
    if (provider == AiProvider.CUSTOM) {
        require(customBaseUrl.isNotBlank()) { "Set your server URL first." }
        require(model.isNotBlank()) { "Pick a model your server serves." }
    }
    require(history.isNotEmpty()) { "Ask a question first." }
    // The reply answers the final turn, so that turn must be the user's question.
    require(history.last().role == "user") { "The last message must be your question." }

    // Build data context. Consent gate: when the user declines, we tell the model that explicitly
    // instead of silently substituting empty context.
    val grounded = if (!consent) {
        injectContext(history,
            "NOTE: The user has not granted access to their biometric data. " +
            "Coach generally and encourage them to enable \"Let the coach use my data\" for tailored guidance.")
    } else {
        // Each source fails soft: an error yields an empty or missing block instead of failing the
        // chat.
        val days = runCatching { repo.daysMerged(activeStrapId()) }.getOrElse { emptyList() }
        // Today's stress is appended after the historical summary.
        val stressToday = runCatching { stressLineToday() }.getOrNull()
        // Signal classifications are sent only when includeSignals is set.
        val signalsCtx = if (includeSignals) runCatching { buildSignalsContext() }.getOrNull() else null
        val workoutsCtx = runCatching { recentWorkoutsBlock(ctx) }.getOrNull()
        // Order is days summary, wellness context, workouts, stress, then signals; a blank
        // optional block adds no separator.
        val context = buildString {
            append(buildContext(days))
            append(HealthYantraWellness.sharedContext(ctx))
            // Workouts sit between the historical summary and today's stress.
            if (!workoutsCtx.isNullOrBlank()) { append("\n\n"); append(workoutsCtx) }
            if (!stressToday.isNullOrBlank()) { append("\n\n"); append(stressToday) }
            if (!signalsCtx.isNullOrBlank()) { append("\n\n"); append(signalsCtx) }
        }
        injectContext(history, context)
    }

    val systemPrompt = AiCoach.resolveSystemPrompt(ctx)

    // Keep the last 10 turns verbatim; a summary of the dropped turns is injected
    // into what remains.
    val windowed = injectDroppedSummary(AiCoach.trimmedHistory(grounded, 10), grounded)

    // OpenAI and Custom take the nullable key, since a Custom server may need none.
    return when (provider) {
        AiProvider.OPENAI -> callOpenAiCompatible(provider, provider.endpoint, model, key, windowed, systemPrompt)
        AiProvider.ANTHROPIC -> callAnthropic(provider, model, key!!, windowed, systemPrompt)
        AiProvider.GEMINI -> callGemini(provider, model, key!!, windowed, systemPrompt)
        // Resolve the user's base URL, then reuse the OpenAI-compatible wire.
        AiProvider.CUSTOM -> callOpenAiCompatible(provider, customChatUrl(customBaseUrl), model, key, windowed, systemPrompt, customAuthHeader)
    }
}
