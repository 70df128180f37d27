package com.ixledor.data

/** Rows a stream batch newly stored, per stream (repeats already stored are not counted). */
data class InsertCounts(
    val hr: Int = 0,
    val rr: Int = 0,
    val gravity: Int = 0,
    val steps: Int = 0,
    val battery: Int = 0,
    val events: Int = 0,
)
