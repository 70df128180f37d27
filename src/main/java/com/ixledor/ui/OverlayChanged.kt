package com.ixledor.ui

import android.content.Context

/** Commit handler for the Overlay switch. */
internal class OverlayChanged(
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The store's plain set takes the overlay value; coach uses its own setter.
        BottomBarStyleStore.set(context, it)
    }
}
