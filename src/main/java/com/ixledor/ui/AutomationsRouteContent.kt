/*
 * Hosts the Trends Explore screen and passes the shared AppViewModel straight through.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable

@Composable
internal fun TrendsExploreRouteContent(
    viewModel: AppViewModel,
) {
    TrendsExploreScreen(viewModel = viewModel)
}
