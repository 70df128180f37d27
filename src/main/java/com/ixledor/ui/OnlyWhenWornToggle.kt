/*
 * Handles the only-when-worn switch by setting its Compose state, which redraws the UI, then
 * saving it under its preference key.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class OnlyWhenWornToggle(private val context: Context, private val onlyWhenWorn: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        onlyWhenWorn.value = it
        NotifPrefs.setBool(context, "notif.onlyWhenWorn", it)
    }
}
