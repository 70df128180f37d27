package com.ixledor.ui

import androidx.navigation.NavHostController

/** Switches to the devices top-level destination. */
internal class AppRootDevicesNavigation(
    private val nav: NavHostController,
) : Function0<Unit> {
    /**
     * Implements Function0, so it can be passed wherever a () -> Unit callback is expected.
     */
    override operator fun invoke() {
        navigateTopLevel(nav, Destination.Devices.route)
    }
}
