/*
 * Shows one settings section in a lazy list, with a header and a body that is delegated to
 * AutomationsScreenHapticCoachingContent.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ixledor.R

internal class AutomationsScreenHapticCoachingItem(
    private val zoneCoachingDelegate: State<Boolean>,
    private val zone5Bpm: Int,
    private val viewModel: AppViewModel,
    private val zoneCoachRecoveryDelegate: State<Boolean>,
) {

    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // Reading zoneCoachingDelegate.value here subscribes this composable, so the badge
        // recomposes whenever that state flips.
        SettingsSection(
            icon = Icons.Filled.Bolt,
            title = uiString(R.string.l10n_automations_screen_haptic_coaching_e2fab286),
            description = "Train by feel. The strap buzzes so you don't have to watch a screen.",
            badge = zoneCoachingDelegate.value,
        ) {
            // The State holders themselves are passed down, not snapshots of their values, along
            // with the fixed zone5Bpm and the shared view model.
            AutomationsScreenHapticCoachingContent(zone5Bpm, zoneCoachingDelegate, viewModel, zoneCoachRecoveryDelegate)
        }
    }
}
