/*
 * Navigation callback that passes the fused record destination's route to navigateTopLevel on the
 * held controller.
 */
package com.ixledor.ui

import androidx.navigation.NavHostController

internal class AppRootHealthScreenToFusedRecord(private val nav: NavHostController) {
    operator fun invoke() = nav.navigateTopLevel(Destination.FusedRecord.route)
}
