package com.ixledor.widget

/**
 * One point in the widget's stress line. [level] may be `null`, in which case
 * the point marks a gap in the line. [moving] flags whether the point falls
 * in a period of movement.
 */
data class StressPoint(val ts: Long, val level: Double?, val moving: Boolean = false)
