package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Renders the Health Yantra plan screen, wiring its action callback to [nav]. */
internal class HealthYantraPlanDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new HealthYantraPlanAction is created on each recomposition, each holding the same nav
        // controller.
        HealthYantraPlanScreen(HealthYantraPlanAction(nav))
    }
}
