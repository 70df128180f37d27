/*
 * Turns the background image on or off through BackgroundImageStore.
 */
package com.ixledor.ui

import android.content.Context

internal class SetBackgroundEnabled(private val context: Context) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) { BackgroundImageStore.setEnabled(context, on) }
}
