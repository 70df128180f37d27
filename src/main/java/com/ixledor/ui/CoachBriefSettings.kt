package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Persistent settings for the daily coach brief: whether it is enabled, when it runs, the day key
 * of the last run, and the latest stored brief text together with a flag telling whether it has
 * been consumed yet. Time is stored as minutes-since-midnight (default 7:00).
 */
class CoachBriefSettings(private val prefs: SharedPreferences) {
    /**
     * False until first set, so the brief is off by default.
     */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(v) { prefs.edit().putBoolean(KEY_ENABLED, v).apply() }

    /** Minutes since midnight. Default 7:00 (420). */
    var timeMinutes: Int
        get() = prefs.getInt(KEY_TIME, DEFAULT_TIME).coerceIn(0, MINUTES_PER_DAY - 1)
        set(v) { prefs.edit().putInt(KEY_TIME, v.coerceIn(0, MINUTES_PER_DAY - 1)).apply() }

    /** Day key of the last brief that ran. */
    var lastRunDayKey: String?
        get() = prefs.getString(KEY_LAST_RUN, null)
        set(v) { prefs.edit().putString(KEY_LAST_RUN, v).apply() }

    /** Latest persisted brief body. */
    var storedBrief: String?
        get() = prefs.getString(KEY_STORED_BRIEF, null)
        set(v) { prefs.edit().putString(KEY_STORED_BRIEF, v).apply() }

    var hasUnconsumedBrief: Boolean
        get() = prefs.getBoolean(KEY_UNCONSUMED, false)
        set(v) { prefs.edit().putBoolean(KEY_UNCONSUMED, v).apply() }

    /** Consume the pending brief for surfacing: returns the text once and clears the flag. */
    fun consumeStoredBrief(): String? {
        // A set flag with no stored text returns null and leaves the flag set.
        if (!hasUnconsumedBrief) return null
        val text = storedBrief ?: return null
        // Only the flag is cleared; storedBrief keeps the text, so later reads still see the
        // consumed brief.
        hasUnconsumedBrief = false
        return text
    }

    companion object {
        private const val PREFS = "noop_coach_brief"
        private const val KEY_ENABLED = "coachBrief.enabled"
        private const val KEY_TIME = "coachBrief.timeMinutes"
        private const val KEY_LAST_RUN = "coachBrief.lastRunDayKey"
        private const val KEY_STORED_BRIEF = "coachBrief.storedText"
        private const val KEY_UNCONSUMED = "coachBrief.hasUnconsumedBrief"
        const val DEFAULT_TIME = 7 * 60
        /**
         * 1440; times are clamped to 0..1439, so 1500 is stored as 1439 and -5 as 0.
         */
        const val MINUTES_PER_DAY = 24 * 60

        fun from(context: Context): CoachBriefSettings =
            CoachBriefSettings(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))
    }
}
