/*
 * Composable route body for the navigation host that draws FusedRecordRoute with the AppViewModel
 * given to its constructor.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class AppRootFusedRecordRoute(private val viewModel: AppViewModel) {
    @Composable
    operator fun invoke(it: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        FusedRecordRoute(viewModel)
    }
}
