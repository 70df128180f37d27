/*
 * Invoking this composable route draws WorkoutsScreen with the constructor's view model. No
 * navigation controller is held, so the screen gets no callbacks.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class WorkoutsRoute(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(
        sharedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        WorkoutsScreen(viewModel = viewModel)
    }
}
