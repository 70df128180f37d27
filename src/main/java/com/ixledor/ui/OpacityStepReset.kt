package com.ixledor.ui

import android.content.Context

/**
 * Commits the current opacity step through the store.
 */
internal class OpacityStepReset(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Passes the store's current step back to itself; no new value is chosen here.
        BottomBarStyleStore.setOpacityStep(context, BottomBarStyleStore.opacityStep)
    }
}
