package com.ixledor.analytics

/** One hypnogram segment: epoch seconds [start, end) and its stage ("deep", "rem", "light" or "wake"). */
data class StageSegment(val start: Long, val end: Long, val stage: String)
