package com.ixledor.analytics

/** Scored HRV readiness vs a ~7-day personal baseline. */
data class HRVReadinessResult(
    val tier: ReadinessTier,
    val baseline7Ms: Double,
    val normalLowMs: Double,
    val normalHighMs: Double,
    val overreachingWatch: Boolean,
)
