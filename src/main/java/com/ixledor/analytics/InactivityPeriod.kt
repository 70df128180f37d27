package com.ixledor.analytics

/** A still bout, epoch seconds. */
data class InactivityPeriod(val start: Long, val end: Long)
