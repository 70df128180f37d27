package com.ixledor.oura

/**
 * A derived Oura sleep session: start/end time, sleep efficiency and the
 * stage segments encoded as JSON.
 */
data class OuraSleepSession(
    val startTs: Long,
    val endTs: Long,
    val efficiency: Double?,
    val stagesJson: String,
)
