package com.ixledor.analytics

/** Day streaks as the streak card shows them. */
object StreakCalculator {
    /** Days in the run that is still going, and in the longest run so far. */
    data class Streaks(val current: Int, val longest: Int)
}
