/*
 * Reacts to each live strap state by feeding its heart rate into the view model and running the
 * coaching and nudge hooks. It also acts once when bonding starts, using a shared boolean
 * reference.
 */
package com.ixledor.ui

import com.ixledor.ble.LiveState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class LiveStateCollector(
    private val viewModel: AppViewModel,
    private val lastBonded: Ref.BooleanRef,
) : FlowCollector<LiveState> {
    override suspend fun emit(value: LiveState) {
        val s = value
        val hr = s.heartRate
        if (hr != null) viewModel.ingestHr(hr)
        // Smoothing resets only when the state has neither a heart rate nor RR intervals.
        if (s.heartRate == null && s.rr.isEmpty()) {
            viewModel.resetSmoothing()
        }
        viewModel.coachZone(s)
        viewModel.nudgeOnStress(s)
        viewModel.nudgeOnInactivity(s)
        viewModel.dispatchDoubleTap(s)
        if (s.bonded && !lastBonded.element) {
            // Reconcile the strap alarm the moment the link comes back, and
            // remember the bonded device for the next launch.
            viewModel.reconcileStrapAlarm()
            viewModel.ble.establishedModel?.let { m ->
                val addr = viewModel.ble.lastDeviceAddress
                if (addr != null) NoopPrefs.setLastDevice(viewModel.appContext, addr, m)
            }
        }
        // Updated after the check above, so the work runs once each time the state goes from
        // unbonded to bonded.
        lastBonded.element = s.bonded
    }
}
