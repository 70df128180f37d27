package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Content of the "more" destination; entries navigate to their route. */
internal class AppRootMore(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Each route is passed straight to navigate, so it is pushed on top of this screen.
        MoreScreen(onNavigate = { route -> nav.navigate(route) })
    }
}
