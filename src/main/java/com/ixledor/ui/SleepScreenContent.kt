/*
 * Shows the sleep screen as a navigation destination with the shared view model and two link
 * callbacks, ignoring the scope and entry.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SleepScreenContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Insights opens through navigateTopLevel, while smart alarm uses a plain navigate call.
        SleepScreen(viewModel = viewModel, onOpenInsights = NavigateToInsights(nav), onOpenSmartAlarm = NavigateToSmartAlarm(nav))
    }
}
