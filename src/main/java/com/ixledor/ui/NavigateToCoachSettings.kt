package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * All three callbacks wrap the same controller passed in here.
 */
@Composable
internal fun WelcomeRouteContent(
    nav: NavHostController,
) {
    HealthYantraWelcome(
        onDone = NavigateToToday(nav = nav),
        onAccount = NavigateToSettings(nav = nav),
        onDevices = NavigateToDevices(nav = nav),
        // Enter goes on to the first run's pages (connect, import, notifications).
        onEnter = { nav.navigate("onboarding") },
    )
}
