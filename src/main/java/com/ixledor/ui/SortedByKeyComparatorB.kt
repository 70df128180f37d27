/*
 * Compares the same way as SortedByKeyComparator: by key only, and values never affect order.
 */
package com.ixledor.ui

private object SortedByKeyComparatorB : Comparator<Map.Entry<String, String?>> {
    override fun compare(a: Map.Entry<String, String?>, b: Map.Entry<String, String?>): Int =
        a.key.compareTo(b.key)
}
