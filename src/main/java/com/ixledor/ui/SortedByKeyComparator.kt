/*
 * Orders map entries by key alone, in String's natural, case-sensitive order; values are ignored.
 */
package com.ixledor.ui

private object SortedByKeyComparator : Comparator<Map.Entry<String, String?>> {
    override fun compare(a: Map.Entry<String, String?>, b: Map.Entry<String, String?>): Int =
        a.key.compareTo(b.key)
}
