/*
 * Callable that opens the smart alarm route with plain navigate, not navigateTopLevel.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToSmartAlarm(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Destination.SmartAlarm.route)
    }
}
