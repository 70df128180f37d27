/*
 * Shows the intervals screen as a navigation destination, passing the shared view model and
 * ignoring the scope and entry.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class IntervalsScreenContent(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        IntervalsScreen(viewModel = viewModel)
    }
}
