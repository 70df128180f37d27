package com.ixledor.analytics

/** Persisted reminder state: when the current still bout began and when it last buzzed (epoch s, 0 = none). */
data class SedentaryState(val stillSince: Long = 0L, val lastBuzzAt: Long = 0L)
