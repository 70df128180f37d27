package com.ixledor.data

/** Counters raised when a batch stores new rows that the readouts depend on. */
data class ReadoutDataRevisions(val sleepSamples: Int = 0, val battery: Int = 0, val steps: Int = 0)
