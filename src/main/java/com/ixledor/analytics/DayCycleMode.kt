package com.ixledor.analytics

/** Where a day begins: at local midnight, or at the night's sleep onset. */
enum class DayCycleMode { MIDNIGHT, SLEEP_ONSET }
