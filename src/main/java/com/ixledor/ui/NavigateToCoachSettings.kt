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
        onContinue = NavigateToToday(nav = nav),
        onOpenSettings = NavigateToSettings(nav = nav),
        onOpenDevices = NavigateToDevices(nav = nav),
    )
}
