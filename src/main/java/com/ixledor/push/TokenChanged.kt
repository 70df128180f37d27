/*
 * Stores each token edit and resets the probe to idle. It bumps the shared generation so a running
 * connection test discards its result.
 */
package com.ixledor.push

import androidx.compose.runtime.MutableState

private class TokenChanged(
    private val token: MutableState<String>,
    private val capabilityProbe: MutableState<CapabilityProbeUi>,
    private val capabilityProbeGeneration: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        token.value = next
        capabilityProbe.value = CapabilityProbeUi.Idle
        capabilityProbeGeneration.value = capabilityProbeGeneration.value + 1
    }
}
