package com.ixledor.analytics

/** How skin temperature is shown. */
object SkinTempDisplay {
    /** The nightly value itself, or its deviation from the personal baseline. */
    enum class Kind { ABSOLUTE, DEVIATION }
}
