/*
 * Invoking this composable route draws IntelligenceScreen with the constructor's view model. No
 * navigation controller is held, so the screen gets no navigation callbacks.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class IntelligenceRoute(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(
        sharedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        IntelligenceScreen(viewModel = viewModel)
    }
}
