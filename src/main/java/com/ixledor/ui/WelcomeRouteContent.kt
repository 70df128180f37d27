/*
 * A callback object that pushes the Devices route onto the given nav controller when invoked.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class NavigateToDevices(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Destination.Devices.route)
    }
}
