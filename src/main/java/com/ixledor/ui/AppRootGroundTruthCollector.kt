/*
 * Renders the ground truth collector screen for its navigation destination and hands it the view
 * model that the instance holds.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** Content of the ground truth collector destination. */
internal class AppRootGroundTruthCollector(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The animation scope and back stack entry are accepted but not read.
        GroundTruthCollectorScreen(viewModel = viewModel)
    }
}
