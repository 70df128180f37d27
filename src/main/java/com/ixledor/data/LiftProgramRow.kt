package com.ixledor.data

/**
 * Timestamps have no defaults and must be supplied; archived starts false.
 */
data class LiftProgramRow(
    val id: String,
    val deviceId: String,
    val name: String,
    val note: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val archived: Boolean = false,
)
