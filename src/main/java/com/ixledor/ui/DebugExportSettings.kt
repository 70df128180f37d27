package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Persisted schedule settings for the daily debug-log export.
 *
 * **Opt-in and off by default.** Stored in its own private prefs file.
 */
class DebugExportSettings(private val prefs: SharedPreferences) {

    /** Whether the daily export is enabled. */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(v) { prefs.edit().putBoolean(KEY_ENABLED, v).apply() }

    /** Minutes after local midnight at which the export runs (default 420 = 07:00). */
    var timeMinutes: Int
        get() = prefs.getInt(KEY_TIME, DEFAULT_TIME).coerceIn(0, MINUTES_PER_DAY - 1)
        set(v) { prefs.edit().putInt(KEY_TIME, v.coerceIn(0, MINUTES_PER_DAY - 1)).apply() }

    /** Number of exports to keep (default 14, clamped to 1..100). */
    var keepCount: Int
        get() = prefs.getInt(KEY_KEEP, DEFAULT_KEEP).coerceIn(1, 100)
        set(v) { prefs.edit().putInt(KEY_KEEP, v.coerceIn(1, 100)).apply() }

    companion object {
        /**
         * Changing this file name or any key below leaves values already saved under the old name
         * unread, so defaults apply again.
         */
        private const val PREFS = "noop_debug_export"
        private const val KEY_ENABLED = "debugExport.enabled"
        private const val KEY_TIME = "debugExport.timeMinutes"
        private const val KEY_KEEP = "debugExport.keepCount"

        /**
         * 7 hours × 60 = 420 minutes after midnight.
         */
        const val DEFAULT_TIME = 420   // 07:00
        const val DEFAULT_KEEP = 14
        /**
         * 1440 minutes; stored times are clamped to 0..1439 when read and when written.
         */
        const val MINUTES_PER_DAY = 24 * 60

        fun from(context: Context) =
            DebugExportSettings(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))
    }
}

/** The keep counts the daily debug export offers. */
internal val EXPORT_KEEP_OPTIONS = listOf(7, 14, 30, 60)
