package com.ixledor.analytics

/** A paired strap, by its device id, as the day-owner resolution ranks it. */
data class StrapConfig(val deviceId: String)
