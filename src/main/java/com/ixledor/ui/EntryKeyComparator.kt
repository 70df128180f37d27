/*
 * Orders map entries by their String keys; any other argument or key type throws
 * ClassCastException.
 */
package com.ixledor.ui

import kotlin.comparisons.compareValues

class EntryKeyComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Map.Entry<*, *>).key as String, (b as Map.Entry<*, *>).key as String)
    }
}
