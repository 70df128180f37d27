package com.ixledor.ai

import android.content.Context
import com.ixledor.data.SecurePrefs

/** The user's provider keys and the consent to share biometrics with the coach. */
object AiKeyStore {
    private fun prefs(ctx: Context) = SecurePrefs.of(ctx, "ai_coach_keys")

    /** A blank or missing key reads as null. */
    fun read(ctx: Context, provider: AiProvider): String? =
        prefs(ctx).getString("key_${provider.name}", null)?.trim()?.takeIf { it.isNotEmpty() }

    /** A null or blank key removes the saved one. */
    fun write(ctx: Context, provider: AiProvider, key: String?) {
        prefs(ctx).edit().apply {
            if (key.isNullOrBlank()) remove("key_${provider.name}") else putString("key_${provider.name}", key.trim())
        }.apply()
    }

    /** Off until the user opts in. */
    fun readConsent(ctx: Context): Boolean = prefs(ctx).getBoolean("consent", false)

    fun writeConsent(ctx: Context, consent: Boolean) {
        prefs(ctx).edit().putBoolean("consent", consent).apply()
    }
}
