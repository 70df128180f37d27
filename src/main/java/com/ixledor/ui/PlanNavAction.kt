package com.ixledor.ui

// Handles the More-drawer Plan tile tap by navigating to the Plan route.
internal class PlanNavAction(private val onNavigate: (String) -> Unit) : () -> Unit {
    /**
     * Every tap goes to the same Plan route, with no arguments.
     */
    override fun invoke() { onNavigate(Destination.Plan.route) }
}
