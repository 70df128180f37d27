/*
 * Switch callback that copies the SpO2 candidate display choice into Compose state, then forwards
 * it to vm.setSpo2CandidateDisplay.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class Spo2CandidateDisplayToggle(
    private val vm: AppViewModel,
    private val spo2CandidateDisplay: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(s: Boolean) {
        spo2CandidateDisplay.value = s
        vm.setSpo2CandidateDisplay(s)
    }
}
