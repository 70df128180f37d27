/*
 * Forwards a chosen fill mode to BackgroundImageStore as a one-argument callback.
 */
package com.ixledor.ui

import android.content.Context

internal class SetFillMode(private val context: Context) : (BackgroundFillMode) -> Unit {
    override fun invoke(mode: BackgroundFillMode) { BackgroundImageStore.setFillMode(context, mode) }
}
