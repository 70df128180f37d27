/*
 * Composable route body that reads the "key" string argument from the back stack entry and shows
 * VitalDetailScreen for that key.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class AppRootVitalDetailRoute(private val viewModel: AppViewModel) {
    @Composable
    operator fun invoke(it: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val key = backStackEntry.arguments?.getString("key")
        // A null arguments bundle or a missing key both turn into an empty string here, so the
        // screen never receives null.
        VitalDetailScreen(viewModel, key.orEmpty())
    }
}
