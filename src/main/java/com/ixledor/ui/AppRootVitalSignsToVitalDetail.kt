/*
 * Navigates to vital_detail/ plus the given key, so key x becomes route vital_detail/x, the same
 * path the health screen's callback builds.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class AppRootVitalSignsToVitalDetail(private val nav: NavHostController) {
    operator fun invoke(it: String) = nav.navigate("vital_detail/$it")
}
