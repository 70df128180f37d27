package com.ixledor.analytics

/**
 * Rule-based sport guess from a workout's motion and heart-rate features; names are
 * [WorkoutSport] names.
 */
object WorkoutTypeClassifier {

    fun classify(f: WorkoutClassFeatures): WorkoutClassPrediction {
        val intensity = f.meanHRRPct ?: 0.0
        return when {
            f.runFraction >= 0.5 -> WorkoutClassPrediction("Running", f.runFraction)
            f.walkFraction >= 0.5 -> WorkoutClassPrediction(if (f.durationSec >= 2 * 3600.0) "Hiking" else "Walking", f.walkFraction)
            // A raised HR with a still, steady wrist: the legs do the work.
            f.stillFraction >= 0.6 && intensity >= 40.0 && f.hrCV < 0.1 -> WorkoutClassPrediction("Cycling", f.stillFraction * 0.8)
            // Bursts of effort with a jumpy HR and uneven motion: sets with rests between.
            f.hrCV >= 0.15 && f.motionCV >= 1.0 -> WorkoutClassPrediction(
                if (intensity >= 60.0) "HIIT" else "Strength Training", (f.hrCV * 3.0).coerceAtMost(0.8),
            )
            else -> WorkoutClassPrediction(WorkoutSport.default.name, 0.3)
        }
    }
}
