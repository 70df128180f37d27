package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** Update the selected mode and persist the choice. */
internal class AppearanceModeSelector(
    private val context: Context,
    private val state: MutableState<AppearanceMode>,
) : (AppearanceMode) -> Unit {
    override fun invoke(mode: AppearanceMode) {
        // State is set before persisting, so the UI shows the pick even if saving throws.
        state.value = mode
        AppearancePrefs.set(context, mode)
    }
}
