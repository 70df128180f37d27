package com.ixledor.oura

/**
 * Sampled SpO2 value from an Oura record; [unit] defaults to "raw".
 */
data class OuraSpO2(
    val ringTimestamp: Long,
    val value: Int,
    val unit: String = "raw",
    val index: Int = 0,
    val count: Int = 1,
)
