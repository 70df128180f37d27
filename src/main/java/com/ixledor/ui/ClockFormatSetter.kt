/*
 * Selection callback for the clock format pill: it updates the shared state so readers recompose,
 * then stores the choice through ClockPrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.analytics.ClockFormatPreference

// Writes both the in-memory State and the stored preference.
internal class ClockFormatSetter(
    private val context: Context,
    private val clockFormatDelegate: MutableState<ClockFormatPreference>,
) : (ClockFormatPreference) -> Unit {
    /**
     * Every enum case, SYSTEM included, is written without comparing it to the current value.
     */
    override fun invoke(it: ClockFormatPreference) {
        clockFormatDelegate.value = it; ClockPrefs.setPreference(context, it)
    }
}
