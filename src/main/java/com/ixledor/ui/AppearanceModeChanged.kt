/*
 * Applies an appearance-mode pick to the shared Compose state and saves it through AppearancePrefs
 * with the given context.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** Commit handler for the three-pill appearance picker. */
internal class AppearanceModeChanged(
    private val context: Context,
    private val themeModeDelegate: MutableState<AppearanceMode>,
) : (AppearanceMode) -> Unit {
    override fun invoke(mode: AppearanceMode) {
        // AppearanceModeSelector reads this state to highlight the chosen pill.
        themeModeDelegate.value = mode
        AppearancePrefs.set(context, mode)
    }
}
