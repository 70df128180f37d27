package com.ixledor.oura

/** Time-sync record pairing a ring timestamp with epoch time and a timezone offset. */
public data class OuraTimeSync(
    val ringTimestamp: Long,
    val epochMs: Long,
    val tzOffsetSeconds: Int,
)
