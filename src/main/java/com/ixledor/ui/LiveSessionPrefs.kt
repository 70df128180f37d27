/*
 * Keeps one boolean in a private shared-preferences file of its own. It reads false until set, and
 * setEnabled writes it asynchronously through apply.
 */
package com.ixledor.ui

import android.content.Context

/** The live sessions beta gate, kept apart from NoopPrefs. */
object LiveSessionPrefs {
    private const val FILE = "live_sessions"
    private const val KEY_ENABLED = "enabled"

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply()
}
