/*
 * Switch callback for the day-cycle background: it sets the state, then persists it through the
 * same NoopPrefs setter that ThemePresetSelected uses.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ShowDayCycleBackgroundSetter(
    private val context: Context,
    private val showDayCycleBackgroundDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        showDayCycleBackgroundDelegate.value = it; NoopPrefs.setShowDayCycleBackground(context, it)
    }
}
