/*
 * Orders daily metrics ascending by their day string; all other fields are ignored in the
 * comparison.
 */
package com.ixledor.analytics

import com.ixledor.data.DailyMetric

import kotlin.comparisons.compareValues

class PersistByDaySecond<T> : Comparator<DailyMetric> { override fun compare(a: DailyMetric, b: DailyMetric): Int = compareValues(a.day, b.day) }
