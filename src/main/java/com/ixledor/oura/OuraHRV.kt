/*
 * Holds one heart-rate and RMSSD sample for a ring timestamp and index; count defaults to 1.
 */
package com.ixledor.oura

data class OuraHRV(
    val ringTimestamp: Long,
    val index: Int,
    val hrBpm: Int,
    val rmssdMs: Int,
    val count: Int = 1
)
