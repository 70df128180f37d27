package com.ixledor.analytics

/**
 * Sedentary-reminder policy knobs.
 * Pure settings class -- no Android types.
 */
data class SedentaryConfig(
    /** Master on/off. Default: false (off until user opts in). */
    val enabled: Boolean = false,
    /** Master notifications gate. Default: false. */
    val notificationsMasterOn: Boolean = false,
    /** Movement classifier floor (g). Default 0.15 g. */
    val moveThresholdG: Double = 0.15,
    /** Inactivity-detection threshold. Default 45 min. */
    val thresholdMinutes: Int = 45,
    /** Sliding smoothing window in seconds. Default 240 s (4 min). */
    val smoothWindowSeconds: Double = 240.0,
    /** Re-nudge cadence (minutes after the first buzz). Default 30 min. */
    val reNudgeMinutes: Int = 30,
    val buzzLoops: Int = 2,
    /** Active-hours window in minutes-from-midnight. Default 9:00 -> 17:00. */
    val activeHoursEnabled: Boolean = true,
    val activeStartMinutes: Int = 9 * 60,
    val activeEndMinutes: Int = 17 * 60,
    /** Quiet-hours window in minutes-from-midnight, may wrap midnight. Default 22:00 -> 07:00. */
    val quietHoursEnabled: Boolean = false,
    val quietStartMinutes: Int = 22 * 60,
    val quietEndMinutes: Int = 7 * 60,
    /** Only remind while the device is worn. Default: true. */
    val onlyWhenWorn: Boolean = true,
)
