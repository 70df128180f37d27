/*
 * Switches from the time-choice prompt to wake-time editing by clearing the choice flag and
 * setting the wake editing flag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class NightNavHeaderEditWakeTime(
    private val showTimeChoiceState: MutableState<kotlin.Boolean>,
    private val editingWakeState: MutableState<kotlin.Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTimeChoiceState.value = false
        editingWakeState.value = true
    }
}
