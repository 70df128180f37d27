/*
 * Shows the breathe screen as a navigation destination, passing the shared view model and ignoring
 * the scope and entry.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class BreatheScreenContent(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        BreatheScreen(viewModel = viewModel)
    }
}
