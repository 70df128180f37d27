/*
 * Invoking this composable route draws TrendsScreen with the constructor's view model. No
 * navigation controller is held, so the screen gets no callbacks.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class TrendsRoute(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(
        sharedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        TrendsScreen(viewModel = viewModel)
    }
}
