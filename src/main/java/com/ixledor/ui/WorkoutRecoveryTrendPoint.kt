package com.ixledor.ui

import com.ixledor.analytics.HeartRateRecovery

/** One workout session's HR-recovery result, keyed by session start. */
private data class WorkoutRecoveryTrendPoint(
    val startTs: Long,
    val result: HeartRateRecovery.Result,
)
