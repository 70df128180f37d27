package com.ixledor.analytics

/** Clock style for displayed times: the system's choice, or a fixed 12- or 24-hour clock. */
enum class ClockFormatPreference { SYSTEM, TWELVE_HOUR, TWENTY_FOUR_HOUR }
