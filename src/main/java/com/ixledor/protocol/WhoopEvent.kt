package com.ixledor.protocol

/** One strap event: epoch seconds, the event name and its remaining decoded fields. */
data class WhoopEvent(val ts: Int, val kind: String, val payload: Map<String, Any?> = emptyMap())
