/*
 * Switch callback that sets the stress auto-nudge state, so readers recompose, then persists it
 * with BiofeedbackPrefs.setAutoNudge.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class StressAutoNudgeToggle(
    private val context: Context,
    private val stressAutoNudge: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        stressAutoNudge.value = on
        BiofeedbackPrefs.setAutoNudge(context, on)
    }
}
