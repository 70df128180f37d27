package com.ixledor.oura

/**
 * One contiguous run of sleep-phase codes.
 *
 * @property ringTimestamp absolute ring timestamp of the record.
 * @property phases in-order list of decoded phase samples.
 */
data class OuraHypnogramRecord(
    val ringTimestamp: Long,
    val phases: List<OuraSleepPhase>
)
