/*
 * A callback object that pushes the Settings route onto the given nav controller when invoked.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToSettings(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Destination.Settings.route)
    }
}
