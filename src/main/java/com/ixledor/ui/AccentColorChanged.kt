/*
 * Applies an accent-color pick to the shared Compose state, then saves it through AccentPrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** Commit handler for the accent-color picker. */
internal class AccentColorChanged(
    private val context: Context,
    private val accentColorDelegate: MutableState<AccentColor>,
) : (AccentColor) -> Unit {
    override fun invoke(c: AccentColor) {
        // AccentColorSelector reads this same state to mark the chosen pill.
        accentColorDelegate.value = c
        AccentPrefs.setColor(context, c)
    }
}
