/*
 * File-private wrapper that passes any route string unchanged to NavHostController.navigate.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

private class AppRootNavigateToRoute(private val nav: NavHostController) {
    operator fun invoke(route: String) = nav.navigate(route)
}
