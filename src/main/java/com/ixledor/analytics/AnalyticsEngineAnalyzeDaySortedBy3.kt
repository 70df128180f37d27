/*
 * Casts both arguments to RrInterval and orders them by ts; other types throw.
 */
package com.ixledor.analytics

import com.ixledor.data.RrInterval

/** Orders [RrInterval] rows by timestamp. */
class AnalyticsEngineAnalyzeDaySortedBy3<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as RrInterval).ts, (b as RrInterval).ts)
}
