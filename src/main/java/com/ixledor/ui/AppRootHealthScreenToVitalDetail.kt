/*
 * Navigates to vital_detail/ plus the given key, so key abc becomes route vital_detail/abc.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class AppRootHealthScreenToVitalDetail(private val nav: NavHostController) {
    operator fun invoke(it: String) = nav.navigate("vital_detail/$it")
}
