/*
 * Records the chosen device type, clears the name draft and routes the wizard. An Oura choice
 * resets the Oura sub-flow to its Gate step with consent, advanced mode and key draft cleared. Any
 * other type moves the main step to Prep.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Type-selected callback. */
internal class DeviceTypeSelected(
    private val typeDelegate: MutableState<DeviceType?>,
    private val nameDraftDelegate: MutableState<String>,
    private val ouraStepDelegate: MutableState<OuraStep>,
    private val ouraConsentDelegate: MutableState<Boolean>,
    private val ouraAdvancedDelegate: MutableState<Boolean>,
    private val ouraKeyDraftDelegate: MutableState<String>,
    private val stepDelegate: MutableState<WizardStep>,
) : (DeviceType) -> Unit {
    override fun invoke(t: DeviceType) {
        typeDelegate.value = t
        nameDraftDelegate.value = ""
        // For Oura the main step is left unchanged, and progress runs through ouraStepDelegate
        // instead.
        if (t == DeviceType.Oura) {
            ouraStepDelegate.value = OuraStep.Gate
            ouraConsentDelegate.value = false
            ouraAdvancedDelegate.value = false
            ouraKeyDraftDelegate.value = ""
        } else {
            stepDelegate.value = WizardStep.Prep
        }
    }
}
