/*
 * Emits the toggle rows inside the battery alerts section. Each row pairs its State's current
 * value with a function object that writes the change through AppViewModel. Nothing here writes
 * the States directly, so a row only moves once the view model's change reaches the State it
 * reads.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ixledor.R

/** Toggles shown inside the battery alerts section; the predictive one only while alerts are on. */
internal class BatteryAlertsDetail(
    private val batteryAlerts: State<Boolean>,
    private val viewModel: AppViewModel,
    private val predictiveBatteryAlerts: State<Boolean>,
) {

    @Composable
    fun invoke() {
        ToggleRow(
            uiString(R.string.l10n_automations_screen_notify_on_low_and_full_battery_d1903bb8),
            "Sends a notification when the strap drops to 15% or reaches a full charge, at most once per charge cycle.",
            batteryAlerts.value,
            BatteryAlertsToggle(viewModel),
        )
        // The predictive row is dropped from composition while alerts are off. This code does not
        // reset the predictive flag, so the row shows its earlier value when alerts are turned
        // back on.
        if (batteryAlerts.value) {
            ToggleRow(
                uiString(R.string.l10n_automations_screen_predictive_runtime_warning_4d85f5a6),
                "An early \"recharge tonight\" heads-up when the strap has about a day of estimated runtime left, at most once per discharge cycle. Turn off to keep only the 15% warning.",
                predictiveBatteryAlerts.value,
                PredictiveBatteryAlertsToggle(viewModel),
            )
        }
    }
}
