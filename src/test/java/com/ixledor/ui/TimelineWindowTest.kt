package com.ixledor.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class TimelineWindowTest {
    private val day = 0L..86_400L

    @Test
    fun zoomKeepsTheAnchorAndTheBoundsAndPanStopsAtTheEdges() {
        assertEquals(900L..2_700L, zoomedWindow(0L..3_600L, 2f, 0.5f, day))
        // Zooming out at the start grows the window to the right only.
        assertEquals(0L..7_200L, zoomedWindow(0L..3_600L, 0.5f, 0f, day))
        // Never wider than the bounds, never narrower than a minute.
        assertEquals(0L..5_000L, zoomedWindow(1_000L..4_000L, 0.1f, 0.5f, 0L..5_000L))
        assertEquals(60L, zoomedWindow(0L..3_600L, 1_000f, 0f, day).let { it.last - it.first })
        assertEquals(360L..3_960L, pannedWindow(0L..3_600L, 360, day))
        assertEquals(0L..3_600L, pannedWindow(0L..3_600L, -360, day))
        assertEquals(80_000L..86_400L, pannedWindow(80_000L..86_400L, 1_000, day))
    }
}
