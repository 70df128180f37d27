package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Live destination content; the navigation graph entry takes its invoke as its content.
 */
internal class LiveScreenContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LiveScreen(viewModel = viewModel, onNavigate = LiveScreenNavigate(nav))
    }
}
