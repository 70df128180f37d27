/*
 * Shows a switch for the coach flag kept in BottomBarStyleStore.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable

/** Coach switch backed by [BottomBarStyleStore]. */
@Composable
internal fun CoachSwitch(context: Context) {
    // A toggle passes the new value to CoachEnabledChanged, which writes it to the store.
    Switch(
        checked = BottomBarStyleStore.coachEnabled,
        onCheckedChange = CoachEnabledChanged(context),
    )
}
