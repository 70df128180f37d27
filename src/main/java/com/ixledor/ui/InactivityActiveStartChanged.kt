/*
 * Callback that writes each new Int into Compose state, then persists it.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class InactivityActiveStartChanged(
    private val ctx: Context,
    private val inactivityActiveStartDelegate: MutableState<Int>,
) : (Int) -> Unit {

    override fun invoke(it: Int) {
        inactivityActiveStartDelegate.value = it
        // The value is saved under this key; if the save throws, the state has already changed.
        InactivityPrefs.setInt(ctx, "inactivity.activeStartMinutes", it)
    }
}
