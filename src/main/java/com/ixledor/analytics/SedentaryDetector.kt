package com.ixledor.analytics

/** Clock helpers for the reminder windows (active hours, quiet hours). */
object SedentaryDetector {

    /** Minutes after local midnight of an epoch second shifted by [tzOffsetSec]. */
    fun localMinuteOfDay(nowSec: Long, tzOffsetSec: Long): Int =
        (Math.floorMod(nowSec + tzOffsetSec, 86400L) / 60L).toInt()

    /** Whether [minute] lies in [start, end); a window with start after end wraps midnight. */
    fun windowContains(minute: Int, start: Int, end: Int): Boolean = when {
        start == end -> false
        start < end -> minute in start until end
        else -> minute >= start || minute < end
    }
}
