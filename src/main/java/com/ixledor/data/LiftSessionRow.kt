package com.ixledor.data

/**
 * endTs defaults to null; programId and programName are each optional.
 */
data class LiftSessionRow(
    val id: String,
    val deviceId: String,
    val startTs: Long,
    val endTs: Long? = null,
    val sport: String,
    val programId: String? = null,
    val programName: String? = null,
    val sessionRpe: Double? = null,
    val note: String? = null,
)
