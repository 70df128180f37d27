package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
internal fun CoachSettingsRouteContent(
    nav: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Activated from inside the Coach screen — share the Coach back-stack
    // entry so the settings model sees the same state the Coach screen holds.
    val owner = remember(backStackEntry) {
        // Throws IllegalArgumentException when Coach is not on the back stack. Keyed on
        // backStackEntry, so the lookup runs once per entry.
        nav.getBackStackEntry(Destination.Coach.route)
    }
    val viewModel: CoachViewModel = viewModel(viewModelStoreOwner = owner)
    CoachSettingsScreen(viewModel = viewModel)
}
