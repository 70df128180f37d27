package com.ixledor.analytics

/** A classifier's guess at a workout's sport, with its confidence (0..1). */
data class WorkoutClassPrediction(val sport: String, val confidence: Double)
