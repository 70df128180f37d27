/*
 * Renders the data sources screen as a navigation destination, handing it the view model given at
 * construction time.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class DataSourcesDestination(private val viewModel: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DataSourcesScreen(viewModel)
    }
}
