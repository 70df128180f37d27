/*
 * Renders the battery alerts settings section as one lazy-list item. The current value of the
 * alerts flag drives the section's on/off state, and the same State objects are passed down to
 * BatteryAlertsDetail for the body. Because the value is read during composition, the header
 * recomposes whenever the flag changes.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryStd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ixledor.R

/** Lazy-list item for the battery alerts settings section. */
internal class AutomationsBatteryItem(
    private val batteryAlerts: State<Boolean>,
    private val viewModel: AppViewModel,
    private val predictiveBatteryAlerts: State<Boolean>,
) {

    @Composable
    fun LazyItemScope.invoke() {
        SettingsSection(
            Icons.Filled.BatteryStd,
            uiString(R.string.l10n_automations_screen_battery_alerts_f3679d60),
            "A heads-up when the strap battery gets low so you can recharge before bed, and a note when it's finished charging.",
            batteryAlerts.value,
        ) {
            // A new BatteryAlertsDetail is built each time this body recomposes, and invoke()
            // emits its toggle rows into the section.
            BatteryAlertsDetail(batteryAlerts, viewModel, predictiveBatteryAlerts).invoke()
        }
    }
}
