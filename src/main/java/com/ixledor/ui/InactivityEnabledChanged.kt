/*
 * Callback that writes each new Boolean into Compose state, then persists it.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class InactivityEnabledChanged(
    private val ctx: Context,
    private val inactivityEnabledDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        inactivityEnabledDelegate.value = it
        // The value is stored through setBool under this key; the state is already updated if the
        // save throws.
        InactivityPrefs.setBool(ctx, "inactivity.enabled", it)
    }
}
