/*
 * Handles the quiet-hours switch by updating its Compose state and saving it. The start and end
 * values are left as they are.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class QuietHoursToggle(private val context: Context, private val quietHoursEnabled: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        quietHoursEnabled.value = it
        NotifPrefs.setBool(context, "notif.quietHoursEnabled", it)
    }
}
