/*
 * Extends ReadinessEngine so that one call scores readiness and evaluates training load over the
 * same daily metrics, then returns both results together.
 */
package com.ixledor.analytics

import com.ixledor.data.DailyMetric

/**
 * Evaluates readiness and training load from the same daily series.
 */
fun ReadinessEngine.evaluateWithTrainingLoad(
    days: List<DailyMetric>,
    today: String? = null,
    trainingLoadConfiguration: TrainingLoadEngine.Configuration = TrainingLoadEngine.standard
): ReadinessTrainingLoadAnalysis {
    val readiness = evaluate(days, today)
    // Only day and strain go into the training-load input, and the days keep the order and count
    // they were given in.
    val trainingDays = days.map {
        TrainingLoadEngine.DailyLoad(day = it.day, strain = it.strain)
    }
    // Receives the same today value as readiness, null included.
    val trainingLoad = TrainingLoadEngine.evaluate(
        trainingDays,
        today,
        trainingLoadConfiguration
    )
    return ReadinessTrainingLoadAnalysis(
        readiness = readiness,
        trainingLoad = trainingLoad
    )
}
