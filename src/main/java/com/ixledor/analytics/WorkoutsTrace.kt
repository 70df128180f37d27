package com.ixledor.analytics

/** Trace lines of the workout session lifecycle. */
object WorkoutsTrace {
    /** e.g. "workouts session=start sport=running elapsed=0s". */
    fun sessionLine(event: String, sportKey: String, elapsedSec: Long): String =
        "workouts session=$event sport=$sportKey elapsed=${elapsedSec}s"
}
