package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import com.ixledor.data.WorkoutRow

/** Everything [AnalyticsEngine.analyzeDay] derives for one day. */
data class DayResult(
    val daily: DailyMetric,
    val sessions: List<DetectedSleep>,
    val workouts: List<WorkoutRow>,
    val recovery: Double?,
    val strain: Double?,
    val rest: Double?,
    val nightlySkinTempC: Double?,
    val chargeConfidence: ScoreConfidence?,
    val effortConfidence: ScoreConfidence?,
    val restConfidence: ScoreConfidence?,
    /** Per-epoch motion of each session, keyed by session start. */
    val sessionMotionByStart: Map<Long, List<Double>>,
    /** Per-epoch band sleep label of each session, keyed by session start. */
    val sessionSleepStateByStart: Map<Long, List<Int>>,
    val gravitySparse: Boolean,
    val detectionFunnel: WorkoutDetector.DetectionFunnel?,
    /** The main night's fragments. */
    val mainNight: List<SleepStageTotals.NightBlock>,
)
