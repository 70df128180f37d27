/*
 * Orders (StrapConfig, Int) pairs ascending by the Int element; the StrapConfig never affects
 * order.
 */
package com.ixledor.analytics

import kotlin.comparisons.compareValues

class ResolveDayOwnerComparator<T> : Comparator<Pair<StrapConfig, Int>> { override fun compare(a: Pair<StrapConfig, Int>, b: Pair<StrapConfig, Int>): Int = compareValues(a.second, b.second) }
