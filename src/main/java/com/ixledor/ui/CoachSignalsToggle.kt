/*
 * Switch callback that stores the coach-signals choice in Compose state first, so readers
 * recompose, then persists it through NoopPrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CoachSignalsToggle(
    private val context: Context,
    private val coachSignals: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(s: Boolean) {
        coachSignals.value = s
        NoopPrefs.setCoachSignals(context, s)
    }
}
