package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Live destination content, shaped as the composable receiver-lambda a navigation graph entry
 * takes.
 */
internal class LiveScreenContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LiveScreen(viewModel = viewModel, onNavigate = LiveScreenNavigate(nav))
    }
}
