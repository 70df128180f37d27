package com.ixledor.analytics

// ── Configuration ─────────────────────────────────────────────────────────────

/**
 * Tunable thresholds for nap detection.
 *
 * @property enabled Whether nap detection is on (off by default).
 * @property minNapMinutes Shortest window to qualify as a nap (default 20 min).
 * @property maxNapMinutes Longest window to qualify as a nap (default 90 min).
 * @property stillThresholdG Accel threshold (g) below which movement counts as "still".
 * @property hrSettleMarginBpm Margin in bpm used to confirm HR has settled.
 * @property smoothWindowSeconds HR smoothing window.
 */
data class NapConfig(
    val enabled: Boolean = false,
    val minNapMinutes: Int = 20,
    val maxNapMinutes: Int = 90,
    val stillThresholdG: Double = 0.08,
    val hrSettleMarginBpm: Int = 8,
    val smoothWindowSeconds: Double = 120.0,    // 2-min smoothing window for HR
)
