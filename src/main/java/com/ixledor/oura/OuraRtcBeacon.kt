package com.ixledor.oura

/** Pairs a ring timestamp with the matching POSIX time in seconds. */
data class OuraRtcBeacon(
    val ringTimestamp: Long,
    val unixSeconds: Long,
)
