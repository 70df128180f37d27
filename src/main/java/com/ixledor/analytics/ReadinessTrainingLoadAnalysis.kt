package com.ixledor.analytics

/** Computed readiness and training load pair. */
data class ReadinessTrainingLoadAnalysis(
    val readiness: ReadinessEngine.Readiness,
    val trainingLoad: TrainingLoadEngine.Result
)
