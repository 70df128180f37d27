/*
 * Shows the Coach screen, whose settings action navigates through a NavigateToCoachSettings
 * callback.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun CoachRouteContent(
    nav: NavHostController,
) {
    CoachScreen(
        openCoachSettings = NavigateToCoachSettings(nav = nav),
    )
}
