/*
 * Casts both arguments to EventRow and orders them by ts; other types throw.
 */
package com.ixledor.analytics

import com.ixledor.data.EventRow

/** Orders [EventRow] rows by timestamp. */
class AnalyticsEngineOffWristIntervalsSortedBy1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as EventRow).ts, (b as EventRow).ts)
}
