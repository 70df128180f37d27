/*
 * Holds a timestamp, RR value and sequence number; as a data class, keys with equal fields are
 * equal and hash alike.
 */
package com.ixledor.data

data class BeatKey(
    val ts: Long,
    val rrMs: Int,
    val seq: Int
)
