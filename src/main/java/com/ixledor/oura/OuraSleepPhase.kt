package com.ixledor.oura

/**
 * One classified sleep epoch sourced from an Oura sleep-phase payload.
 *
 * [unwritten] marks an epoch slot the ring never wrote.
 */
data class OuraSleepPhase(
    val ringTimestamp: Long,
    val index: Int,
    val stage: OuraSleepStage,
    val unwritten: Boolean = false,
)
