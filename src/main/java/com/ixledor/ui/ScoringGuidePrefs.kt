package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists whether the first-run score-guide welcome card has been seen,
 * so it is offered once and then stays out of the way. Device-local preference.
 */
object ScoringGuidePrefs {
    /**
     * Renaming the file or the key loses the stored flag, so the card shows again.
     */
    private const val FILE = "noop_scoring_guide_prefs"
    private const val KEY_CARD_SEEN = "scoringGuideCardSeen"

    /**
     * Any Context resolves to the same app-wide file.
     */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** True once the welcome card has been seen. */
    fun cardSeen(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_CARD_SEEN, false)

    /** Record the card as seen. */
    fun setCardSeen(ctx: Context) = prefs(ctx).edit().putBoolean(KEY_CARD_SEEN, true).apply()
}
