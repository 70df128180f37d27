package com.ixledor.ble

import android.content.Context
import com.ixledor.ui.NoopPrefs

/**
 * Oura: reads the full notify-mask preference.
 */
internal class OuraSourceNotifyMask(private val ctx: Context) : () -> Boolean {
    /**
     * Reads the preference on every call; this class does not cache it.
     */
    override fun invoke(): Boolean = NoopPrefs.ouraNotifyMaskFull(ctx)
}
