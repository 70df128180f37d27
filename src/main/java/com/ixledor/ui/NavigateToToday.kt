/*
 * Builds the app's single navigation graph, in which one NavHost maps every route string to the
 * screen composed for it. It passes the shared AppViewModel and NavHostController to the screens
 * that need them. Most destinations hand an object's invoke function over as their content, while
 * a few build content inline with their own local state. Today owns the flags that open its
 * quick-actions sheet and its updates dialog, and how-it-works pops itself off the stack once its
 * surface closes.
 */
package com.ixledor.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * The caller chooses startDestination, so the first screen can differ between runs. The padding is
 * applied once to the whole host, which insets every destination by the same amount.
 */
@Composable
fun AppNavGraph(nav: NavHostController, padding: PaddingValues, viewModel: AppViewModel, startDestination: String) {
    // All four transitions, forward and pop, use a fade with the same navFadeSpec, so going back
    // looks the same as going forward.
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
        // Finishing onboarding calls NavigateToToday, which moves through navigateTopLevel instead
        // of pushing Today on top of the onboarding pages.
        composable("onboarding") { OnboardingPagerScreen(viewModel, NavigateToToday(nav)) }
        // In this content = X(...)::invoke form, the object is built while the graph is built, not
        // inside the destination's own composition.
        composable("more", content = AppRootMore(nav)::invoke)
        // ---- start ----

        // ---- end start ----
        // ---- today ----
        composable(Destination.Today.route) { entry ->
            val showQuickActions = remember { mutableStateOf(false) }
            val showUpdatesInbox = remember { mutableStateOf(false) }
            // The remembered UpdateStore keeps one instance across recompositions of this entry.
            // AppRootToday is called at once with this scope and the entry, and it receives both
            // flags so it can open the sheet or the dialog.
            AppRootToday(viewModel, remember { UpdateStore() }, showQuickActions, showUpdatesInbox, nav)(this, entry)
            // The sheet closes itself by clearing the flag, which removes it from composition on
            // the next recomposition.
            if (showQuickActions.value) QuickActionsSheet(nav) { showQuickActions.value = false }
            // usePlatformDefaultWidth = false lets the dialog content size itself instead of
            // taking the platform's default dialog width. Dismissing the dialog clears the same
            // flag that WhatsNewFromInbox receives.
            if (showUpdatesInbox.value) androidx.compose.ui.window.Dialog(
                onDismissRequest = { showUpdatesInbox.value = false },
                properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
            ) { WhatsNewFromInbox(showUpdatesInbox) }
        }
        composable(Destination.Sleep.route, content = SleepScreenContent(viewModel, nav)::invoke)

        // ---- end today ----
        // ---- devices ----
        composable(Destination.Devices.route, content = DevicesDestination(viewModel, nav)::invoke)
        composable(Destination.Live.route, content = LiveScreenContent(viewModel, nav)::invoke)
        composable(Destination.LiveSession.route) { LiveSessionScreen(viewModel) }
        composable(Destination.DataSources.route, content = DataSourcesDestination(viewModel)::invoke)

        // ---- end devices ----
        // ---- training ----
        composable(Destination.Workouts.route, content = WorkoutsRoute(viewModel)::invoke)
        composable(Destination.Intervals.route, content = IntervalsScreenContent(viewModel)::invoke)
        composable(Destination.Breathe.route, content = BreatheScreenContent(viewModel)::invoke)
        composable(Destination.Stress.route, content = StressRoute(viewModel, nav)::invoke)

        composable(Destination.Hydration.route, content = AppRootHydrationRoute(viewModel)::invoke)
        // ---- end training ----
        // ---- trends ----
        composable(Destination.Trends.route, content = TrendsRoute(viewModel)::invoke)
        composable(Destination.Insights.route, content = InsightsRoute(viewModel, nav)::invoke)
        composable(Destination.InsightsHub.route, content = AppRootInsightsHubRoute(viewModel)::invoke)
        // These screens receive the AppViewModel passed in here rather than a per-destination one.
        composable(Destination.TrendsExplore.route) { TrendsExploreRouteContent(viewModel = viewModel) }
        composable(Destination.LabBook.route, content = AppRootLabBookRoute(viewModel)::invoke)
        composable(Destination.Health.route, content = AppRootHealthScreenRoute(viewModel, nav)::invoke)
        composable(Destination.VitalSigns.route, content = AppRootVitalSignsRoute(viewModel, nav)::invoke)
        // The {key} segment is a path argument, so callers must navigate to vital_detail followed
        // by a concrete key, and the key then reaches the screen through the entry's arguments.
        composable("vital_detail/{key}", content = AppRootVitalDetailRoute(viewModel)::invoke)
        composable(Destination.FusedRecord.route, content = AppRootFusedRecordRoute(viewModel)::invoke)
        composable(Destination.Compare.route, content = AppRootCompareScreenRoute(viewModel)::invoke)
        composable(Destination.Rhythm.route, content = AppRootRhythmRoute(viewModel)::invoke)
        composable(Destination.CoupledView.route, content = CoupledScreenContent(viewModel, nav)::invoke)
        composable(Destination.Intelligence.route, content = IntelligenceRoute(viewModel)::invoke)
        composable(Destination.Plan.route, content = HealthYantraPlanDestination(nav)::invoke)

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
        composable(Destination.Settings.route, content = SettingsDestination(viewModel, nav)::invoke)
        // This route object is built inside the content lambda because LocalContext.current can
        // only be read during composition. A new instance is made on each run of the lambda, and
        // it is invoked at once with this scope and the entry.
        composable(Destination.StepsCalibration.route) { entry -> StepsCalibrationDestination(androidx.compose.ui.platform.LocalContext.current, viewModel, nav)(this, entry) }
        composable("notifications_settings", content = NotificationsSettingsDestination(viewModel)::invoke)
        composable("power_saving", content = PowerSavingDestination(viewModel)::invoke)
        composable(Destination.BackupSync.route) { BackupSyncScreen() }

        // ---- end settings ----
        // ---- testcentre ----
        composable(Destination.TestCentre.route, content = AppRootTestCentre(viewModel, nav)::invoke)
        composable(Destination.GroundTruthCollector.route, content = AppRootGroundTruthCollector(viewModel)::invoke)
        // ---- end testcentre ----
        // ---- coach ----
        composable(
            Destination.Coach.route,
        ) {
            CoachRouteContent(
                nav = nav,
            )
        }
        // CoachSettingsRouteContent looks up the Coach back-stack entry to share its
        // CoachViewModel. getBackStackEntry throws when that route is not on the stack, so this
        // screen must be reached from Coach.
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
        // ---- guide ----
        composable("pulse_today", content = PulseTodayRoute(viewModel, nav)::invoke)
        // Pulse Today's "full health details": the health overview.
        composable("pulse_details", content = AppRootHealthScreenRoute(viewModel, nav)::invoke)
        composable("how_it_works") {
            // The flag starts true, so the surface shows first and the surface itself is what sets
            // the flag to false.
            val showHowNoopWorks = remember { mutableStateOf(true) }
            // The pop runs inside LaunchedEffect(Unit), which fires it once when the else branch
            // enters composition, instead of calling popBackStack on every recomposition.
            if (showHowNoopWorks.value) HowNoopWorksSurface(showHowNoopWorks) else LaunchedEffect(Unit) { nav.popBackStack() }
        }
        // ---- end guide ----
    }
}
