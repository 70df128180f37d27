package com.ixledor.oura

/** Live heart-rate sample. */
data class OuraHR(
    val ringTimestamp: Long,
    val bpm: Int,
    val ibiMs: Int,
)
