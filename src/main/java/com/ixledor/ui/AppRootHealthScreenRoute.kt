/*
 * Composable route body that draws HealthScreen with the view model and four callbacks. Each
 * callback is the bound invoke of a small class that wraps the same NavHostController: vital
 * detail by key, lab book, fused record and settings.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppRootHealthScreenRoute(private val viewModel: AppViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A new wrapper instance is built for each callback every time this body runs, so the
        // callbacks keep no state of their own.
        HealthScreen(viewModel, AppRootHealthScreenToVitalDetail(nav)::invoke, AppRootHealthScreenToLabBook(nav)::invoke, AppRootHealthScreenToFusedRecord(nav)::invoke, AppRootHealthScreenToSettings(nav)::invoke)
    }
}
