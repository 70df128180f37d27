/*
 * Callable that moves the held controller to the sleep route through navigateTopLevel.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToSleep(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateTopLevel(Destination.Sleep.route)
    }
}
