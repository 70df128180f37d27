package com.ixledor.data

/** Gravity samples found in a window: how many, and the first and last ts. */
data class GravityWitness(val samples: Int, val firstTs: Long, val lastTs: Long)
