package com.ixledor.ui

import com.ixledor.data.WorkoutRow

/**
 * Sorts rows newest first: with startTs 5 and 3, the row at 5 sorts first.
 */
internal object WorkoutStartDescendingComparator : Comparator<WorkoutRow> {
    override fun compare(a: WorkoutRow, b: WorkoutRow): Int =
        b.startTs.compareTo(a.startTs)
}
