/*
 * Renders the appearance picker as System, Light and Dark pills; AppearanceModeLabel supplies
 * their text, and AppearanceModeChanged stores a tap in state and prefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Three-pill appearance picker (System / Light / Dark). */
@Composable
internal fun AppearanceModeSelector(
    themeModeDelegate: MutableState<AppearanceMode>,
    context: Context,
) {
    // The pill shown as selected follows themeModeDelegate.value.
    SegmentedPillControl(
        options = listOf(AppearanceMode.SYSTEM, AppearanceMode.LIGHT, AppearanceMode.DARK),
        selected = themeModeDelegate.value,
        label = AppearanceModeLabel,
        onSelected = AppearanceModeChanged(context, themeModeDelegate),
    )
}
