/*
 * Renders the today screen for its destination and turns each of its callbacks into either a
 * dialog flag change or a navigation call. The quick actions and updates callbacks only set the
 * shared MutableState flags to true, and nothing in this class sets them back to false. Every
 * other callback drives the NavHostController. The class keeps no state of its own beyond the
 * references it is given.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Content of the today destination, wiring its callbacks to navigation and dialog state. */
internal class AppRootToday(
    private val viewModel: AppViewModel,
    private val updateStore: UpdateStore,
    private val showQuickActions: MutableState<Boolean>,
    private val showUpdatesInbox: MutableState<Boolean>,
    private val nav: NavHostController,
) {
    /**
     * The two dialog lambdas are wrapped in remember, so they keep one identity across
     * recompositions, while the navigation lambdas are created anew on each composition. The vital
     * detail route is built from the key, so a key "x" gives "vital_detail/x"; the key must
     * therefore be usable as one route path segment.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Settings, sleep, coach, devices and insights go through navigateTopLevel; the others
        // push their route onto the stack.
        TodayScreen(
            viewModel = viewModel,
            onOpenQuickActions = remember { { showQuickActions.value = true } },
            updateStore = updateStore,
            onOpenUpdates = remember { { showUpdatesInbox.value = true } },
            onOpenSettings = { navigateTopLevel(nav, Destination.Settings.route) },
            onOpenHydration = { nav.navigate(Destination.Hydration.route) },
            onOpenStress = { nav.navigate(Destination.Stress.route) },
            onOpenHealth = { nav.navigate(Destination.Health.route) },
            onOpenVitalDetail = { key -> nav.navigate("vital_detail/$key") },
            onOpenStepsCalibration = { nav.navigate(Destination.StepsCalibration.route) },
            onOpenSleep = { navigateTopLevel(nav, Destination.Sleep.route) },
            onOpenCoupled = { nav.navigate(Destination.CoupledView.route) },
            onNavigateToCoach = { navigateTopLevel(nav, Destination.Coach.route) },
            onOpenLiveSession = { nav.navigate(Destination.LiveSession.route) },
            onOpenDevices = { navigateTopLevel(nav, Destination.Devices.route) },
            onOpenInsights = { navigateTopLevel(nav, Destination.Insights.route) },
        )
    }
}
