/*
 * Closes the time-choice prompt and drops any sleep-time edit draft, so the next edit does not
 * start from stale draft values.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class NightNavHeaderCloseTimeChoice(
    private val showTimeChoiceState: MutableState<kotlin.Boolean>,
    private val sleepEditDraftState: MutableState<SleepTimeEditDraft?>,
) : () -> Unit {
    override fun invoke() {
        showTimeChoiceState.value = false
        sleepEditDraftState.value = null
    }
}
