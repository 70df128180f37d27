package com.ixledor.oura

/** Temperature sample at a ring timestamp, in degrees Celsius. */
public data class OuraTemp(
    val ringTimestamp: Long,
    val celsius: Double,
)
