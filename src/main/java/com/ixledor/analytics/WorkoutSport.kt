package com.ixledor.analytics

/** The sports offered when starting a workout. */
object WorkoutSport {
    val all: List<Sport> = listOf(
        Sport("Activity"),
        Sport("Running", distance = true),
        Sport("Walking", distance = true),
        Sport("Hiking", distance = true),
        Sport("Cycling", distance = true),
        Sport("Rowing", distance = true),
        Sport("Swimming", distance = true),
        Sport("Strength Training"),
        Sport("HIIT"),
        Sport("Yoga"),
    )

    /** The catch-all sport a new workout starts as (and the name a merge falls back to). */
    val default: Sport = all.first()
}
