package com.ixledor.ui

import androidx.navigation.NavHostController

/** Navigates to the ground truth collector screen. */
internal class GroundTruthCollectorNavigate(private val nav: NavHostController) : () -> Unit {
    /**
     * Each call pushes the collector route again, even if it is already showing.
     */
    override fun invoke() { nav.navigate(Destination.GroundTruthCollector.route) }
}
