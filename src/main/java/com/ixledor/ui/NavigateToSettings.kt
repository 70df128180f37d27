/*
 * A callback object that goes to Today through navigateTopLevel, not through a plain navigate
 * call.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToToday(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateTopLevel(Destination.Today.route)
    }
}
