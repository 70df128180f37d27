package com.ixledor.ui

/** Where a workout row came from. */
enum class WorkoutSource {
    /**
     * Only MANUAL and DETECTED rows pass WorkoutMerge.isMergeable.
     */
    WHOOP,

    APPLE,

    DETECTED,

    MANUAL,

    LIFTING,

    ACTIVITY_FILE,
}
