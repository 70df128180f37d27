package com.ixledor.ui

import com.ixledor.analytics.AlignedHeartRateFusion
import com.ixledor.analytics.FusionSource

/** Fused per-day metric rows, the owning source of the day and the aligned heart-rate series. */
data class FusedRecord(
    val rows: List<FusedRow>,
    val dayOwner: FusionSource?,
    val contributingSourceCount: Int,
    val alignedHeartRate: List<AlignedHeartRateFusion.Point> = emptyList(),
)
