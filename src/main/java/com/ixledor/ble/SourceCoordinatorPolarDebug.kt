/*
 * Answers each call by passing the held context to NoopPrefs.polarDebugLogging.
 */
package com.ixledor.ble

import android.content.Context

class SourceCoordinatorPolarDebug(private val ctx: Context) : () -> Boolean {
    override fun invoke(): Boolean =
        com.ixledor.ui.NoopPrefs.polarDebugLogging(ctx)
}
