package com.ixledor.ui

import android.content.Context

/** The stress check-in and its automatic nudge; both off until turned on. */
object BiofeedbackPrefs {
    private const val KEY_CHECK_IN = "biofeedback.checkInEnabled"
    private const val KEY_AUTO_NUDGE = "biofeedback.autoNudge"

    fun checkInEnabled(ctx: Context): Boolean = NoopPrefs.of(ctx).getBoolean(KEY_CHECK_IN, false)
    fun setCheckInEnabled(ctx: Context, value: Boolean) = NoopPrefs.of(ctx).edit().putBoolean(KEY_CHECK_IN, value).apply()

    fun autoNudge(ctx: Context): Boolean = NoopPrefs.of(ctx).getBoolean(KEY_AUTO_NUDGE, false)
    fun setAutoNudge(ctx: Context, value: Boolean) = NoopPrefs.of(ctx).edit().putBoolean(KEY_AUTO_NUDGE, value).apply()
}
