package com.ixledor.ui

import com.ixledor.analytics.DaytimeStress
import com.ixledor.data.RrInterval

/** The daytime shard's pure core: the stress result, its RR intervals, and whether a personal
 * baseline was used. */
private data class DaytimeCore(
    val daytime: DaytimeStress.Result,
    val rr: List<RrInterval>,
    val usesPersonalBaseline: Boolean,
)
