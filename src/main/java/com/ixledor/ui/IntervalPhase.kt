package com.ixledor.ui

/** The part of an interval round the timer is in. */
enum class IntervalPhase(val label: String) {
    WORK("WORK"),
    REST("REST"),
}
