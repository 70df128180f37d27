/*
 * Stores a new quiet-hours start value in Compose state and persists it under
 * notif.quietStartMinutes. The value is not range-checked.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class QuietStartChange(private val context: Context, private val quietStartMinutes: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(it: Int) {
        quietStartMinutes.value = it
        NotifPrefs.setInt(context, "notif.quietStartMinutes", it)
    }
}
