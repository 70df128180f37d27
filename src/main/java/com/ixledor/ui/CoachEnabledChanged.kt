package com.ixledor.ui

import android.content.Context

/** Commit handler for the coach switch. */
internal class CoachEnabledChanged(
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Writes only the store; no local state mirrors this flag.
        BottomBarStyleStore.setCoachEnabled(context, it)
    }
}
