/*
 * Switches from the time-choice prompt to bed-time editing by clearing the choice flag and setting
 * the bed editing flag.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class NightNavHeaderEditBedTime(
    private val showTimeChoiceState: MutableState<kotlin.Boolean>,
    private val editingBedState: MutableState<kotlin.Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTimeChoiceState.value = false
        editingBedState.value = true
    }
}
