/*
 * Callable that sends the held controller to the insights route through navigateTopLevel.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToInsights(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateTopLevel(Destination.Insights.route)
    }
}
