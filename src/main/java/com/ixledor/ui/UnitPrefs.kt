package com.ixledor.ui

import android.content.Context

/**
 * Unit and scoring choices. They live in [NoopPrefs]' file, so a choice made here and the same
 * choice made through NoopPrefs land on one key.
 */
object UnitPrefs {
    private const val KEY_HRV_WINDOW = "noop.hrvWindow"

    /** Stored as [HrvWindow.raw], which [HrvWindow.fromRaw] reads back. */
    fun setHrvWindow(ctx: Context, window: HrvWindow) =
        NoopPrefs.of(ctx).edit().putString(KEY_HRV_WINDOW, window.raw).apply()
}
