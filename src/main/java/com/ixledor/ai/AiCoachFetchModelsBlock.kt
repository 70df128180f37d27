/*
 * Lists the model names a provider offers, and returns an empty list instead of throwing when the
 * key, URL or response is unusable. For a preset provider, the URL is that provider's models
 * endpoint; for CUSTOM, it comes from the base URL. Auth headers are set per provider, and a 2xx
 * body goes to the Gemini parser or the OpenAI-compatible parser.
 */
package com.ixledor.ai

import android.content.Context
import okhttp3.Request

/**
 * Body of the [AiCoach.fetchModels] coroutine.
 */
internal suspend fun AiCoach.fetchModelsBlock(
    ctx: Context,
    provider: AiProvider,
    customBaseUrl: String,
    customAuthHeader: CustomAiAuthHeader? = null,
): List<String> {
        val key = AiKeyStore.read(ctx, provider)
        if (key == null && provider != AiProvider.CUSTOM) return emptyList()
        // Preset → its models endpoint; Custom → derived from the base URL.
        val url = when (provider) {
            AiProvider.CUSTOM -> {
                if (customBaseUrl.isBlank()) return emptyList()
                // A base URL that customModelsUrl cannot turn into a URL yields an empty list
                // rather than an exception.
                runCatching { customModelsUrl(customBaseUrl) }.getOrNull() ?: return emptyList()
            }
            else -> provider.modelsEndpoint
        }
        val builder = Request.Builder().url(url).get()
        when (provider) {
            // Non-CUSTOM providers without a key have already returned, so key!! here and below
            // never meets null.
            AiProvider.GEMINI -> builder.addHeader("x-goog-api-key", key!!)
            AiProvider.ANTHROPIC -> {
                builder.addHeader("x-api-key", key!!)
                builder.addHeader("anthropic-version", "2023-06-01")
            }
            AiProvider.OPENAI -> builder.addHeader("Authorization", "Bearer ${key!!}")
            AiProvider.CUSTOM -> applyCustomAuthHeader(builder, key, customAuthHeader)
        }

        // Any failure on this path yields an empty list.
        return runCatching {
            val (code, text) = execute(builder.build())
            // Any non-2xx status gives an empty list, so the body is parsed only on success.
            if (code in 200..299) {
                when (provider) {
                    AiProvider.GEMINI -> AiCoach.parseGeminiModels(text)
                    else -> AiCoach.parseOpenAiCompatibleModels(provider, text)
                }
            } else {
                emptyList()
            }
        }.getOrDefault(emptyList())
    }
