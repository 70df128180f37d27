package com.ixledor.alarm

import android.content.Context

/**
 * The smart alarm's settings and its armed window, in its own preferences file. Weekdays are
 * Calendar.DAY_OF_WEEK numbers; times are minutes after midnight. The window opens at the day's
 * target (its override, else [targetMinutes]) and its deadline, the guaranteed alarm, is
 * [windowMinutes] later.
 */
class SmartAlarmStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("smart_alarm", Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = prefs.getBoolean("enabled", false)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()

    var targetMinutes: Int
        get() = prefs.getInt("targetMinutes", 7 * 60)
        set(value) = prefs.edit().putInt("targetMinutes", value).apply()

    var windowMinutes: Int
        get() = prefs.getInt("windowMinutes", 30)
        set(value) = prefs.edit().putInt("windowMinutes", value).apply()

    /** Every day until chosen otherwise. */
    var weekdays: Set<Int>
        get() = prefs.getStringSet("weekdays", null)?.map { it.toInt() }?.toSet() ?: (1..7).toSet()
        set(value) = prefs.edit().putStringSet("weekdays", value.map { it.toString() }.toSet()).apply()

    val dayOverrides: Map<Int, Int>
        get() = (1..7).filter { prefs.contains("override.$it") }.associateWith { prefs.getInt("override.$it", 0) }

    /** A null [minutes] drops the day's override. */
    fun setDayOverride(dow: Int, minutes: Int?) =
        prefs.edit().apply { if (minutes == null) remove("override.$dow") else putInt("override.$dow", minutes) }.apply()

    var buzzWhoop4: Boolean
        get() = prefs.getBoolean("buzzWhoop4", false)
        set(value) = prefs.edit().putBoolean("buzzWhoop4", value).apply()

    /** The armed window's start and deadline in epoch ms; a deadline of 0 means none is armed. */
    var scheduledWindowStartMs: Long
        get() = prefs.getLong("scheduledWindowStartMs", 0L)
        set(value) = prefs.edit().putLong("scheduledWindowStartMs", value).apply()

    var scheduledDeadlineMs: Long
        get() = prefs.getLong("scheduledDeadlineMs", 0L)
        set(value) = prefs.edit().putLong("scheduledDeadlineMs", value).apply()
}
