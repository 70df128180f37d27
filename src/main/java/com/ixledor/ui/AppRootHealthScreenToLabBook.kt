/*
 * Navigation callback that passes the lab book route to navigateTopLevel on the held controller.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class AppRootHealthScreenToLabBook(private val nav: NavHostController) {
    operator fun invoke() = nav.navigateTopLevel(Destination.LabBook.route)
}
