/*
 * Composable route body that draws VitalSignsScreen and gives it a callback. For a chosen key,
 * that callback navigates through the held controller to the matching vital_detail route.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppRootVitalSignsRoute(private val viewModel: AppViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        VitalSignsScreen(viewModel, AppRootVitalSignsToVitalDetail(nav)::invoke)
    }
}
