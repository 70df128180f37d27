package com.ixledor.protocol

/**
 * A single beat-to-beat R-R interval sample.
 *
 * @property ts         sample timestamp.
 * @property rrMs       R-R interval duration in milliseconds.
 */
data class RrInterval(
    val ts: Int,
    val rrMs: Int,
    val srcChannel: RrSourceChannel? = null,
)
