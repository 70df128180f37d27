package com.ixledor.analytics

/**
 * A linear dose→response summary for a dosed behavior on a physiology
 * outcome, used as the prior for that behavior's response.
 *
 * @property slopePerUnit prior expected change in the outcome per 1 unit of
 *   the behavior. Negative = harmful.
 * @property clampLow / [clampHigh] sanity bounds on any slope derived from
 *   this prior.
 */
data class DoseResponsePrior(
    val behavior: DosedBehavior,
    val outcome: String,
    val slopePerUnit: Double,
    val clampLow: Double,
    val clampHigh: Double,
)
