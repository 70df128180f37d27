/*
 * A callback object that opens Coach Settings on the given nav controller when it is invoked.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToCoachSettings(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Destination.CoachSettings.route)
    }
}
