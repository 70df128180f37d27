/*
 * Stores a new quiet-hours end value in Compose state and persists it under notif.quietEndMinutes.
 * The value is not range-checked.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class QuietEndChange(private val context: Context, private val quietEndMinutes: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(it: Int) {
        quietEndMinutes.value = it
        NotifPrefs.setInt(context, "notif.quietEndMinutes", it)
    }
}
