/*
 * Returns a remembered callback that navigates top-level to a destination unless its route already
 * equals currentRoute; the callback is rebuilt whenever nav or currentRoute changes.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

@Composable
internal fun rememberNavigateTopLevelIfChanged(
    nav: NavHostController,
    currentRoute: String?,
): (Destination) -> Unit = remember(nav, currentRoute) {
    { dest -> if (dest.route != currentRoute) nav.navigateTopLevel(dest.route) }
}
