/*
 * Shows the coupled screen as a navigation destination with the shared view model, ignoring the
 * scope and entry.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class CoupledScreenContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Opening sleep goes through navigateTopLevel, unlike the smart alarm link's plain
        // navigate.
        CoupledScreen(viewModel = viewModel, onOpenSleep = NavigateToSleep(nav))
    }
}
