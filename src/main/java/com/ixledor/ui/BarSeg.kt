package com.ixledor.ui

/** Layout position of one bar: its value index, centre x and top y. */
internal data class BarSeg(
    val index: Int,
    val cx: Float,
    val top: Float,
)
