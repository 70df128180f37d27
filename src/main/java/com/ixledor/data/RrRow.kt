package com.ixledor.data

import com.ixledor.protocol.RrSourceChannel

/** One R-R interval of a stream batch, before it gets its device, seq and ord. */
data class RrRow(val ts: Long, val rrMs: Int, val srcChannel: RrSourceChannel? = null)
