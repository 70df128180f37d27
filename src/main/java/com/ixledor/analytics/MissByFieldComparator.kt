/*
 * Orders map entries by their string key alone; the Int values never affect order.
 */
package com.ixledor.analytics

import kotlin.comparisons.compareValues

class MissByFieldComparator<T> : Comparator<Map.Entry<String, Int>> { override fun compare(a: Map.Entry<String, Int>, b: Map.Entry<String, Int>): Int = compareValues(a.key, b.key) }
