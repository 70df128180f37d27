package com.ixledor.ui

import androidx.compose.ui.graphics.Color
import com.ixledor.analytics.FusedMetricPoint

/**
 * Pairs one fused metric point with its label and optional accent.
 */
data class FusedRow(
    val point: FusedMetricPoint,
    val label: String,
    /** Optional accent colour for the row; `null` when none is set. */
    val accent: Color? = null,
)
