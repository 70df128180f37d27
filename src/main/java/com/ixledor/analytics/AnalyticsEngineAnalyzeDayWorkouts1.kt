package com.ixledor.analytics

import kotlin.jvm.internal.Ref

/** Captures the detection funnel reported by the workout detector. */
internal class AnalyticsEngineAnalyzeDayWorkouts1(
    private val detectionFunnel: Ref.ObjectRef<WorkoutDetector.DetectionFunnel>
) : Function1<WorkoutDetector.DetectionFunnel, Unit> {
    /**
     * Each call replaces the held funnel, so only the last one reported is kept.
     */
    override operator fun invoke(funnel: WorkoutDetector.DetectionFunnel) {
        detectionFunnel.element = funnel
    }
}
