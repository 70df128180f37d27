/*
 * Stores each edit to the endpoint text, clears the validation message and resets the capability
 * probe to idle.
 */
package com.ixledor.push

import androidx.compose.runtime.MutableState

private class EndpointChanged(
    private val endpoint: MutableState<String>,
    private val validationMessage: MutableState<String?>,
    private val capabilityProbe: MutableState<CapabilityProbeUi>,
    private val capabilityProbeGeneration: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        endpoint.value = next
        validationMessage.value = null
        capabilityProbe.value = CapabilityProbeUi.Idle
        // Bumping the generation makes a TestConnection probe still in flight drop its result.
        capabilityProbeGeneration.value = capabilityProbeGeneration.value + 1
    }
}
