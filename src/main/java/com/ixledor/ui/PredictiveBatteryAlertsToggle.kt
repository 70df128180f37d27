/*
 * Adapts a Boolean toggle callback so each new value goes to setPredictiveBatteryAlertsEnabled.
 */
package com.ixledor.ui

internal class PredictiveBatteryAlertsToggle(
    private val viewModel: AppViewModel,
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        viewModel.setPredictiveBatteryAlertsEnabled(it)
    }
}
