package com.ixledor.analytics

/** Classifier backed by the rules in [WorkoutTypeClassifier]. */
class HeuristicWorkoutClassifier : WorkoutTypeClassifying {
    /**
     * Holds no state of its own; the result comes straight from WorkoutTypeClassifier.
     */
    override fun classify(features: WorkoutClassFeatures): WorkoutClassPrediction =
        WorkoutTypeClassifier.classify(features)
}
