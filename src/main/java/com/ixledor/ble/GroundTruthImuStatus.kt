package com.ixledor.ble

/**
 * Status of a ground-truth IMU capture: session, whether it was requested, packet and byte
 * counts, time of the last packet, and a short human-readable [note].
 */
data class GroundTruthImuStatus(
    /** Session id, or null when there is none. */
    val sessionId: String? = null,
    val requested: Boolean = false,
    val packets: Long = 0L,
    val bytes: Long = 0L,
    val lastPacketAtMs: Long? = null,
    val note: String = "Not started",
)
