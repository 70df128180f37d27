/*
 * Wraps the insights screen as a route object. Invoking it draws InsightsScreen with the held view
 * model and hands it a hub callback.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class InsightsRoute(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        sharedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        InsightsScreen(
            viewModel = viewModel,
            onOpenInsightsHub = { nav.navigateTopLevel(Destination.InsightsHub.route) },
        )
    }
}
