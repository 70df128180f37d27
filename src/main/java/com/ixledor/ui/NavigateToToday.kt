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
        composable(Destination.Devices.route, content = DevicesDestination(viewModel, nav)::invoke)
        composable(Destination.Live.route, content = LiveScreenContent(viewModel, nav)::invoke)
        composable(Destination.DataSources.route, content = DataSourcesDestination(viewModel)::invoke)

        // ---- end devices ----
        // ---- training ----
        composable(Destination.Breathe.route, content = BreatheScreenContent(viewModel)::invoke)

        composable(Destination.Hydration.route, content = AppRootHydrationRoute(viewModel)::invoke)
        // ---- end training ----
        // ---- trends ----
        composable(Destination.Trends.route, content = TrendsRoute(viewModel)::invoke)
        composable(Destination.Insights.route, content = InsightsRoute(viewModel, nav)::invoke)
        composable(Destination.InsightsHub.route, content = AppRootInsightsHubRoute(viewModel)::invoke)
        // These screens receive the AppViewModel passed in here rather than a per-destination one.
        composable(Destination.TrendsExplore.route) { TrendsExploreRouteContent(viewModel = viewModel) }

        // ---- end trends ----
        // ---- settings ----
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
        composable(Destination.SelfHostedPush.route) { com.ixledor.push.SelfHostedPushScreen() }

        // ---- end settings ----
        // ---- testcentre ----
        // ---- end testcentre ----
        // ---- coach ----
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

        // ---- end coach ----
        // ---- ingest ----
        composable("apple_health", content = AppRootAppleHealthRoute(viewModel)::invoke)

        // ---- end ingest ----
    }
}
