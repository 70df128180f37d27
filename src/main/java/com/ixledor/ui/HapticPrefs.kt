package com.ixledor.ui

import android.content.Context

/** The in-session haptic cues, one "haptics.*" flag each in [NoopPrefs]; all on until turned off. */
object HapticPrefs {
    fun isEnabled(ctx: Context, key: String): Boolean = NoopPrefs.of(ctx).getBoolean(key, true)
    fun setEnabled(ctx: Context, key: String, value: Boolean) = NoopPrefs.of(ctx).edit().putBoolean(key, value).apply()
}
