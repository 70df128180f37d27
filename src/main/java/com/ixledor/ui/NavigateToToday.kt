package com.ixledor.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

@Composable
fun AppNavGraph(nav: NavHostController, padding: PaddingValues, viewModel: AppViewModel, startDestination: String) {
    // All four transitions use navFadeSpec, so forward and back navigation fade the same way.
    NavHost(
        navController = nav,
        startDestination = startDestination,
        modifier = Modifier.padding(padding),
        enterTransition = { fadeIn(navFadeSpec) },
        exitTransition = { fadeOut(navFadeSpec) },
        popEnterTransition = { fadeIn(navFadeSpec) },
        popExitTransition = { fadeOut(navFadeSpec) },
    ) {
        // The first run's welcome; it stays reachable from the More drawer.
        composable("healthyantra_welcome") { WelcomeRouteContent(nav = nav) }
        composable("more", content = AppRootMore(nav)::invoke)
        // ---- start ----

        // ---- end start ----
        // ---- today ----

        // ---- end today ----
        // ---- devices ----

        // ---- end devices ----
        // ---- training ----
        composable(Destination.Workouts.route, content = WorkoutsRoute(viewModel)::invoke)
        composable(Destination.Intervals.route, content = IntervalsScreenContent(viewModel)::invoke)
        composable(Destination.Breathe.route, content = BreatheScreenContent(viewModel)::invoke)

        // ---- end training ----
        // ---- trends ----

        // ---- end trends ----
        // ---- settings ----

        // ---- end settings ----
        // ---- coach ----

        // ---- end coach ----
        // ---- ingest ----

        // ---- end ingest ----
    }
}
