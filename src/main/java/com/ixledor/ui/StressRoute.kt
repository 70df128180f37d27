/*
 * Invoking this route draws StressScreen with the held view model and wires its breathe request to
 * the navigation controller.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StressRoute(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        sharedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        StressScreen(
            viewModel = viewModel,
            onOpenBreathe = { nav.navigateTopLevel(Destination.Breathe.route) },
        )
    }
}
