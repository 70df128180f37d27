package com.ixledor.ui

/** The narrowest window a timeline zooms to, in seconds. */
private const val MIN_TIMELINE_SPAN = 60L

/** This window moved, at its own span, as little as it takes to lie within [bounds]. */
private fun LongRange.shiftedInto(bounds: LongRange): LongRange {
    val span = last - first
    val start = first.coerceIn(bounds.first, maxOf(bounds.first, bounds.last - span))
    return start..(start + span)
}

/**
 * [win] zoomed by [zoom] (above 1 narrows it) about the point [anchorFrac] of its width, which
 * stays where it is; the span is kept between a minute and [bounds], and the window within them.
 */
fun zoomedWindow(win: LongRange, zoom: Float, anchorFrac: Float, bounds: LongRange): LongRange {
    val span = win.last - win.first
    val newSpan = (span / zoom.toDouble()).toLong().coerceIn(MIN_TIMELINE_SPAN, maxOf(MIN_TIMELINE_SPAN, bounds.last - bounds.first))
    val anchor = win.first + (span * anchorFrac.toDouble()).toLong()
    val start = anchor - (newSpan * anchorFrac.toDouble()).toLong()
    return (start..(start + newSpan)).shiftedInto(bounds)
}

/** [win] moved by [shiftSeconds], stopping at the edges of [bounds]. */
fun pannedWindow(win: LongRange, shiftSeconds: Long, bounds: LongRange): LongRange =
    ((win.first + shiftSeconds)..(win.last + shiftSeconds)).shiftedInto(bounds)
