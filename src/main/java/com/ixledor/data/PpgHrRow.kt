/*
 * Plain value holding a timestamp, bpm and confidence, without a device id.
 */
package com.ixledor.data

data class PpgHrRow(
    val ts: Long,
    val bpm: Int,
    val conf: Double,
)
