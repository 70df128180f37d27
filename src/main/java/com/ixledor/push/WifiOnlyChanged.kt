/*
 * Applies the wifi-only toggle. It resets the capability probe, saves the setting, tells the
 * scheduler the network policy changed and then refreshes the snapshot.
 */
package com.ixledor.push

import android.content.Context
import androidx.compose.runtime.MutableState

private class WifiOnlyChanged(
    private val settings: SelfHostedPushSettings,
    private val context: Context,
    private val capabilityProbe: MutableState<CapabilityProbeUi>,
    private val capabilityProbeGeneration: MutableState<Int>,
    private val snapshot: MutableState<SelfHostedPushSettings.Snapshot>,
) : (Boolean) -> Unit {
    override fun invoke(next: Boolean) {
        capabilityProbe.value = CapabilityProbeUi.Idle
        // The bump makes a test that is still running, which checked the network under the old
        // rule, drop its result.
        capabilityProbeGeneration.value = capabilityProbeGeneration.value + 1
        settings.wifiOnly = next
        SelfHostedPushScheduler.networkPolicyChanged(context)
        snapshot.value = settings.snapshot()
    }
}
