/*
 * Callback that sets the advanced flag to true and then moves the Oura step to Gate, both held in
 * Compose state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class ConfirmOuraAdvanced(
    private val ouraAdvanced: MutableState<Boolean>,
    private val ouraStep: MutableState<OuraStep>,
) : () -> Unit {
    override fun invoke() {
        ouraAdvanced.value = true
        ouraStep.value = OuraStep.Gate
    }
}
