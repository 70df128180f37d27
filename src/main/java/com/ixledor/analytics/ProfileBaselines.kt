package com.ixledor.analytics

/**
 * The per-metric personal baselines. A `null` member means that metric has no
 * personal baseline yet.
 */
data class ProfileBaselines(
    val hrv: BaselineState? = null,
    val restingHR: BaselineState? = null,
    val resp: BaselineState? = null,
    val skinTemp: BaselineState? = null,
)
