/*
 * Renders the illness early warning settings section as one lazy-list item. The section's on/off
 * state follows the current value of illnessWatch, and the body is delegated to IllnessWatchDetail
 * with the same State and view model. Reading the value during composition keeps the header in
 * sync when the flag flips.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ixledor.R

/** Lazy-list item for the illness early warning settings section. */
internal class AutomationsIllnessWatchItem(
    private val illnessWatch: State<Boolean>,
    private val viewModel: AppViewModel,
) {

    @Composable
    fun LazyItemScope.invoke() {
        SettingsSection(
            Icons.Filled.MonitorHeart,
            uiString(R.string.l10n_automations_screen_illness_early_warning_453ab477),
            "Watches your resting HR, HRV, skin temperature and respiration against your own 28-day baseline. On-device and approximate: informational only, not a diagnosis.",
            illnessWatch.value,
        ) {
            IllnessWatchDetail(illnessWatch, viewModel)
        }
    }
}
