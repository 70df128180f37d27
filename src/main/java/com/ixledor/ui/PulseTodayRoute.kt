/*
 * Turns the today screen's many taps into navigation. Invoking this route draws PulseTodayScreen
 * and gives each callback its own route on the held NavHostController.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class PulseTodayRoute(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        sharedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        PulseTodayScreen(
            viewModel = viewModel,
            onDevices = { nav.navigateTopLevel(Destination.Devices.route) },
            onSettings = { nav.navigateTopLevel(Destination.Settings.route) },
            onSleep = { nav.navigate(Destination.Sleep.route) },
            onDetails = { nav.navigate("pulse_details") },
            onHeartRate = { nav.navigate(Destination.Live.route) },
            onCoach = { nav.navigate(Destination.Coach.route) },
            onBriefSettings = {
                // Coach goes on the stack first, then its settings on top of it.
                nav.navigate(Destination.Coach.route) { launchSingleTop = true; }
                nav.navigate(Destination.CoachSettings.route)
            },
            onSteps = { nav.navigate("vital_detail/steps_est") },
            onPlan = { nav.navigate(Destination.Plan.route) },
            onReminders = { nav.navigate(Destination.SmartAlarm.route) },
        )
    }
}
