package com.ixledor.ui

/** The rest of the route needed to return to a hosted card's natural home. */
sealed interface HostedDestination {
    object Sleep : HostedDestination
    object Stress : HostedDestination
    /**
     * Marks a card with no home to return to.
     */
    object None : HostedDestination
    data class Metric(val key: String) : HostedDestination
}
