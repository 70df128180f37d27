package com.ixledor.ui

import android.content.Context
import android.text.format.DateFormat
import com.ixledor.analytics.ClockFormatPreference

/** The clock style for shown and buzzed times, stored by name in [NoopPrefs]. */
object ClockPrefs {
    private const val KEY = "noop.clockFormat"

    fun preference(ctx: Context): ClockFormatPreference =
        ClockFormatPreference.entries.firstOrNull { it.name == NoopPrefs.of(ctx).getString(KEY, null) }
            ?: ClockFormatPreference.SYSTEM

    fun setPreference(ctx: Context, value: ClockFormatPreference) =
        NoopPrefs.of(ctx).edit().putString(KEY, value.name).apply()

    /** SYSTEM follows the phone's own 12/24-hour setting. */
    fun uses24Hour(ctx: Context): Boolean = when (preference(ctx)) {
        ClockFormatPreference.SYSTEM -> DateFormat.is24HourFormat(ctx)
        ClockFormatPreference.TWELVE_HOUR -> false
        ClockFormatPreference.TWENTY_FOUR_HOUR -> true
    }
}
