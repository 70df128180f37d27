/*
 * Renders the devices screen with the view model and a callback that moves to another top-level
 * tab through the nav controller.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class DevicesDestination(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Switches to the Data Sources top-level tab.
        val navDevices: () -> Unit =
            { navigateTopLevel(nav, Destination.DataSources.route) }
        // Nothing navigates until the screen itself calls navDevices.
        DevicesScreen(viewModel, navDevices)
    }
}
