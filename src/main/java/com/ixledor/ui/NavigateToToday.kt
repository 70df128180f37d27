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
fun AppNavGraph(nav: NavHostController, padding: PaddingValues, viewModel: AppViewModel) {
    // All four transitions use navFadeSpec, so forward and back navigation fade the same way.
    NavHost(
        navController = nav,
        startDestination = Destination.Today.route,
        modifier = Modifier.padding(padding),
        enterTransition = { fadeIn(navFadeSpec) },
        exitTransition = { fadeOut(navFadeSpec) },
        popEnterTransition = { fadeIn(navFadeSpec) },
        popExitTransition = { fadeOut(navFadeSpec) },
    ) {
        // Today is the start destination, so the welcome content is the first screen shown.
        composable(
            Destination.Today.route,
        ) {
            WelcomeRouteContent(
                nav = nav,
            )
        }
        composable(
            Destination.Coach.route,
        ) {
            CoachRouteContent(
                nav = nav,
            )
        }
        // Needs the back-stack entry to reach the Coach entry's ViewModel, so Coach must already
        // be on the stack.
        composable(
            Destination.CoachSettings.route,
        ) { backStackEntry ->
            CoachSettingsRouteContent(
                nav = nav,
                backStackEntry = backStackEntry,
            )
        }
        // These three screens receive the AppViewModel passed in here rather than a
        // per-destination one.
        composable(
            Destination.TrendsExplore.route,
        ) {
            TrendsExploreRouteContent(
                viewModel = viewModel,
            )
        }
        composable(
            Destination.Automations.route,
        ) {
            AutomationsRouteContent(
                viewModel = viewModel,
            )
        }
        composable(
            Destination.SmartAlarm.route,
        ) {
            SmartAlarmRouteContent(
                viewModel = viewModel,
            )
        }
    }
}
