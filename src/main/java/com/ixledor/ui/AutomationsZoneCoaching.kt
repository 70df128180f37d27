package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ixledor.R

/**
 * HR-zone coaching: a triple-buzz on climbing into Zone 5, and an optional single buzz on the
 * way down to Zone 1. The recovery row only shows while coaching is enabled.
 */
@Composable
internal fun AutomationsZoneCoaching(
    zone5Bpm: Int,
    zoneCoaching: State<Boolean>,
    viewModel: AppViewModel,
    zoneCoachRecovery: State<Boolean>,
) {
    // zone5Bpm is shown as the lower bound of Zone 5.
    ToggleRow(
        uiString(R.string.l10n_automations_screen_hr_zone_coaching_9306e6e1),
        "A triple-buzz when you climb into your top zone " +
            "(Zone 5, ≥ $zone5Bpm bpm), a cue to ease off. Max HR comes from Settings.",
        zoneCoaching.value, { viewModel.setZoneCoaching(it) },
    )
    // The recovery row is hidden while coaching is off. Nothing here clears zoneCoachRecovery, so
    // its value stays the same when coaching is re-enabled.
    if (zoneCoaching.value) {
        RowDivider()
        ToggleRow(
            uiString(R.string.l10n_automations_screen_recovery_buzz_1abc9a51),
            "Also buzz once when your heart rate drops back to Zone 1, a cue that you've recovered.",
            zoneCoachRecovery.value, { viewModel.setZoneCoachRecovery(it) },
        )
    }
}
