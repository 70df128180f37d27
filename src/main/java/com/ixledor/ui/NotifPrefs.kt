package com.ixledor.ui

import android.content.Context
import java.util.Calendar

/**
 * Notification forwarding settings, "notif.*" keys in [NoopPrefs]; each app's [BuzzPattern]
 * sits under "notif.app.<package>".
 */
object NotifPrefs {
    private const val APP_PREFIX = "notif.app."

    fun getBool(ctx: Context, key: String, default: Boolean): Boolean = NoopPrefs.of(ctx).getBoolean(key, default)
    fun setBool(ctx: Context, key: String, value: Boolean) = NoopPrefs.of(ctx).edit().putBoolean(key, value).apply()
    fun getInt(ctx: Context, key: String, default: Int): Int = NoopPrefs.of(ctx).getInt(key, default)
    fun setInt(ctx: Context, key: String, value: Int) = NoopPrefs.of(ctx).edit().putInt(key, value).apply()

    fun appPattern(ctx: Context, pkg: String): BuzzPattern? =
        BuzzPattern.entries.firstOrNull { it.name == NoopPrefs.of(ctx).getString(APP_PREFIX + pkg, null) }

    fun setAppPattern(ctx: Context, pkg: String, pattern: BuzzPattern) =
        NoopPrefs.of(ctx).edit().putString(APP_PREFIX + pkg, pattern.name).apply()

    /** An app forwards once it has a pattern other than OFF. */
    fun appEnabled(ctx: Context, pkg: String): Boolean = (appPattern(ctx, pkg)?.loops ?: 0) > 0

    /** The app's buzz count; an app let through by "all other apps" buzzes once. */
    fun appLoops(ctx: Context, pkg: String): Int = appPattern(ctx, pkg)?.loops?.takeIf { it > 0 } ?: 1

    /**
     * True while quiet hours are on and the local time falls in [start, end); a start after the
     * end spans midnight (22:00 to 07:00 by default).
     */
    fun inQuietHours(ctx: Context, now: Calendar = Calendar.getInstance()): Boolean {
        if (!getBool(ctx, "notif.quietHoursEnabled", false)) return false
        val start = getInt(ctx, "notif.quietStartMinutes", 22 * 60)
        val end = getInt(ctx, "notif.quietEndMinutes", 7 * 60)
        val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        return if (start <= end) minute in start until end else minute >= start || minute < end
    }
}
