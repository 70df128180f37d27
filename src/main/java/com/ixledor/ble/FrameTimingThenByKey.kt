/*
 * Keeps the base comparator's order and breaks its ties by ascending map-entry key.
 */
package com.ixledor.ble

internal class FrameTimingThenByKey<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = base.compare(a, b)
        if (primary != 0) return primary
        // Both items must be Map.Entry; anything else throws ClassCastException here.
        val aEntry = a as Map.Entry<String, Int>
        val bEntry = b as Map.Entry<String, Int>
        // For two entries tied by base, ("b", 3) and ("a", 3), "a" sorts first.
        return compareValues(aEntry.key, bEntry.key)
    }
}
