/*
 * Renders the notifications settings screen as a navigation destination, passing along the view
 * model supplied at construction.
 */
package com.ixledor.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class NotificationsSettingsDestination(private val viewModel: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NotificationsSettingsScreen(viewModel)
    }
}
