package com.ixledor.oura

/** Ring's reply to a time sync: its device timestamp and a status code. */
public data class SyncTimeResponse(
    val deviceTimestamp: Long,
    val status: Int,
)
