package com.ixledor.oura

/** One data record: its [type], 32-bit ring timestamp and the payload after the timestamp. */
data class OuraRecord(val type: Int, val ringTimestamp: Long, val payload: IntArray)
