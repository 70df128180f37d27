/*
 * SleepResultChangeTracker compares these; edited or differently scoped snapshots reset its
 * baseline.
 */
package com.ixledor.ui

data class SleepResultSnapshot(
    val scope: String,
    val onset: Long,
    val wake: Long,
    val asleepMinutes: Double,
    val edited: Boolean,
)
