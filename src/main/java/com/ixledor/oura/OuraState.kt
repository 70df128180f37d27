package com.ixledor.oura

/** A ring state-change record: ring timestamp, state code and optional text. */
public data class OuraState(
    val ringTimestamp: Long,
    val stateCode: Int,
    val text: String? = null,
)
