/*
 * Shows a switch for the overlay flag kept in BottomBarStyleStore.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable

/** Overlay switch backed by [BottomBarStyleStore]. */
@Composable
internal fun OverlaySwitch(
    context: Context,
) {
    // A toggle goes to OverlayChanged, which writes it with BottomBarStyleStore.set.
    Switch(
        checked = BottomBarStyleStore.overlay,
        onCheckedChange = OverlayChanged(context),
    )
}
