package com.ixledor.analytics

/** Discrete readiness tier. */
enum class ReadinessTier { PRIMED, NORMAL, SUPPRESSED }
