/*
 * Orders map entries by Int value, largest first, by passing b before a to compareValues, so 5
 * sorts before 2.
 */
package com.ixledor.ble

internal class FrameTimingValueDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aEntry = a as Map.Entry<String, Int>
        val bEntry = b as Map.Entry<String, Int>
        return compareValues(bEntry.value, aEntry.value)
    }
}
