/*
 * Renders the test centre screen for its destination and gives it the view model, a back action
 * and a navigator built from the same controller.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Content of the test centre destination. */
internal class AppRootTestCentre(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The arguments are positional, so their order must match the screen's parameters; the
        // back action pops one entry off the stack.
        TestCentreScreen(
            viewModel,
            { nav.popBackStack() },
            GroundTruthCollectorNavigate(nav),
        )
    }
}
