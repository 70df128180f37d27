package com.ixledor.ui

import android.content.Context

/** The inactivity nudge's settings, "inactivity.*" keys in [NoopPrefs]. */
object InactivityPrefs {
    fun getBool(ctx: Context, key: String, default: Boolean): Boolean = NoopPrefs.of(ctx).getBoolean(key, default)
    fun setBool(ctx: Context, key: String, value: Boolean) = NoopPrefs.of(ctx).edit().putBoolean(key, value).apply()
    fun getInt(ctx: Context, key: String, default: Int): Int = NoopPrefs.of(ctx).getInt(key, default)
    fun setInt(ctx: Context, key: String, value: Int) = NoopPrefs.of(ctx).edit().putInt(key, value).apply()
}
