/*
 * Renders the settings screen and supplies one callback per sub-screen, each pushing that screen's
 * route onto the nav controller's back stack.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SettingsDestination(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Notifications and power saving are reached by literal route strings instead of
        // Destination routes, so these strings must match the routes registered for those screens.
        SettingsScreen(
            viewModel,
            onOpenTestCentre = { nav.navigate(Destination.TestCentre.route) },
            onOpenBackupSync = { nav.navigate(Destination.BackupSync.route) },
            onOpenSelfHostedPush = { nav.navigate(Destination.SelfHostedPush.route) },
            onOpenStepsCalibration = { nav.navigate(Destination.StepsCalibration.route) },
            onOpenNotifications = { nav.navigate("notifications_settings") },
            onOpenPowerSaving = { nav.navigate("power_saving") },
        )
    }
}
