package com.ixledor.ui

// Handles the healthyAntra welcome tile tap by navigating to its route.
internal class WelcomeNavAction(private val onNavigate: (String) -> Unit) : () -> Unit {
    /**
     * This is a literal route, not a Destination entry, so a renamed route must be changed here
     * too.
     */
    override fun invoke() { onNavigate("healthyantra_welcome") }
}
