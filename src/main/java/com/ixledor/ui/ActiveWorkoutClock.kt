package com.ixledor.ui

/** The running time of a workout, paused spans left out. */
object ActiveWorkoutClock {
    /** Whole seconds from [startMs] to now (or to the pause in progress), less [pausedDurationMs]; never negative. */
    fun activeElapsedSeconds(startMs: Long, pausedAtMs: Long?, pausedDurationMs: Long, nowMs: Long): Long =
        maxOf(0L, ((pausedAtMs ?: nowMs) - startMs - pausedDurationMs) / 1000L)
}
