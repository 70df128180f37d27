package com.ixledor.ui

/** How the strap buzzes for an app's notification: [loops] buzzes, none for OFF. */
enum class BuzzPattern(val label: String, val loops: Int) {
    OFF("Off", 0),
    SINGLE("Single", 1),
    DOUBLE("Double", 2),
    TRIPLE("Triple", 3),
}
