/*
 * Holds average, minimum and maximum bpm for one bucket key.
 */
package com.ixledor.data

data class HrBucket(val bucket: Long, val avgBpm: Double, val minBpm: Double, val maxBpm: Double)
