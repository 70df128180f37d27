package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Stress check-in toggle — lambda body lifted. Beyond the context
// and stress check-in state it also resets the auto-nudge state and
// pref when check-in flips off.
internal class StressCheckInToggle(
    private val context: Context,
    private val stressCheckInState: MutableState<Boolean>,
    private val stressAutoNudgeState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        stressCheckInState.value = enabled
        BiofeedbackPrefs.setCheckInEnabled(context, enabled)
        // Turning check-in off also forces auto-nudge off. Turning it on never restores
        // auto-nudge, which stays off until set again.
        if (!enabled) {
            stressAutoNudgeState.value = false
            BiofeedbackPrefs.setAutoNudge(context, false)
        }
    }
}
