/*
 * Orders workouts by startTs descending by swapping the arguments to compareValues.
 */
package com.ixledor.ai

import com.ixledor.data.WorkoutRow

/** Sorts workouts newest-first. */
class AiCoachVisibleWorkoutRowsComparator : Comparator<WorkoutRow> {
    override fun compare(a: WorkoutRow, b: WorkoutRow): Int = compareValues(b.startTs, a.startTs)
}
