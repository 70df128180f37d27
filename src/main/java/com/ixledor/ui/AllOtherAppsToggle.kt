/*
 * Handles the all-other-apps switch by setting its Compose state, which redraws the UI, then
 * saving it under its preference key.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class AllOtherAppsToggle(private val context: Context, private val allOtherApps: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        allOtherApps.value = it
        NotifPrefs.setBool(context, "notif.allOtherApps", it)
    }
}
