/*
 * Navigation callback that passes the settings route to navigateTopLevel on the held controller.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class AppRootHealthScreenToSettings(private val nav: NavHostController) {
    operator fun invoke() = nav.navigateTopLevel(Destination.Settings.route)
}
