/*
 * Holds one inter-beat interval in milliseconds; amplitude and channel stay null unless given.
 */
package com.ixledor.oura

data class OuraIBI(
    val ringTimestamp: Long,
    val ibiMs: Int,
    val amplitude: Int? = null,
    val channel: OuraIbiChannel? = null
)
