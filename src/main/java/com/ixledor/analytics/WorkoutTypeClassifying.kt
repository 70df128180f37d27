package com.ixledor.analytics

/** Guesses a workout's sport from its features. */
interface WorkoutTypeClassifying {
    fun classify(features: WorkoutClassFeatures): WorkoutClassPrediction
}
