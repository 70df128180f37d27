/*
 * Renders the power saving screen as a navigation destination, handing it the view model supplied
 * at construction.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class PowerSavingDestination(private val viewModel: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PowerSavingScreen(viewModel)
    }
}
