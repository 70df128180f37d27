/*
 * Keeps the coach's provider settings in one private preferences file and reads them fresh on each
 * call, with no caching. Stored strings that are missing, or that no longer match an enum
 * constant, fall back to a fixed default.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.ai.AiProvider
import com.ixledor.ai.CustomAiAuthHeader

/** The coach's provider choice: provider, model, and the custom server's base URL and key header. */
object CoachProviderPrefs {
    private fun prefs(ctx: Context) = ctx.applicationContext.getSharedPreferences("ai_coach_settings", Context.MODE_PRIVATE)

    /**
     * A missing value makes !! throw, and an unknown name makes valueOf throw; runCatching turns
     * both into the fallback provider.
     */
    fun provider(ctx: Context): AiProvider =
        runCatching { AiProvider.valueOf(prefs(ctx).getString("provider", null)!!) }.getOrDefault(AiProvider.OPENAI)

    /**
     * The model key carries the provider's name, so each provider remembers its own model. With
     * none stored, defaultModel supplies one, and for CUSTOM that is an empty string.
     */
    fun model(ctx: Context): String = prefs(ctx).getString("model_${provider(ctx).name}", null) ?: defaultModel(provider(ctx))

    fun customBaseUrl(ctx: Context): String = prefs(ctx).getString("customBaseUrl", "") ?: ""

    fun customAuthHeader(ctx: Context): CustomAiAuthHeader =
        runCatching { CustomAiAuthHeader.valueOf(prefs(ctx).getString("customAuthHeader", null)!!) }.getOrDefault(CustomAiAuthHeader.BEARER)

    fun setProvider(ctx: Context, p: AiProvider) = prefs(ctx).edit().putString("provider", p.name).apply()
    fun setModel(ctx: Context, p: AiProvider, model: String) = prefs(ctx).edit().putString("model_${p.name}", model.trim()).apply()
    fun setCustomBaseUrl(ctx: Context, url: String) = prefs(ctx).edit().putString("customBaseUrl", url.trim()).apply()
    fun setCustomAuthHeader(ctx: Context, h: CustomAiAuthHeader) = prefs(ctx).edit().putString("customAuthHeader", h.name).apply()

    fun defaultModel(p: AiProvider): String = when (p) {
        AiProvider.OPENAI -> "gpt-4o-mini"
        AiProvider.ANTHROPIC -> "claude-3-5-haiku-latest"
        AiProvider.GEMINI -> "gemini-1.5-flash"
        AiProvider.CUSTOM -> ""
    }
}
