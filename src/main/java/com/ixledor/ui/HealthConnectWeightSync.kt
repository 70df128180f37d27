package com.ixledor.ui

import android.content.Context
import com.ixledor.analytics.ProfileWeightSync
import com.ixledor.analytics.WeightReading
import com.ixledor.data.AppleDaily
import com.ixledor.data.WhoopRepository

/**
 * When the user opts into reading Health Connect (`useHealthConnectWeight = true`),
 * this sync pulls the newest non-null weight across all Health Connect rows in
 * `apple_daily` and overwrites the local profile weight in [ProfileStore]. One-way
 * only: Health Connect never receives weight writes here.
 */
object HealthConnectWeightSync {

    /**
     * Applies the newest Health Connect weight in [healthConnectRows] to [profile]
     * when opted in, and returns that reading (else null).
     */
    internal fun apply(profile: ProfileStore, healthConnectRows: List<AppleDaily>): WeightReading? {
        if (!profile.useHealthConnectWeight) return null
        // With no non-null weight row, nothing is written and the profile weight stays as it was.
        val newest = ProfileWeightSync.newest(weightReadings(healthConnectRows)) ?: return null
        // Weight and its day are stored together, so the profile records which day's reading it
        // holds.
        profile.weightKg = newest.kg
        profile.healthConnectWeightDay = newest.day
        return newest
    }

    /**
     * Returns the newest weight we mirrored, or null if no source applied.
     * Returns early without querying the repository when the toggle is off.
     */
    suspend fun syncFromRepository(context: Context, repo: WhoopRepository): WeightReading? {
        // Skip the repository query when the user hasn't opted in.
        val profile = ProfileStore.from(context)
        if (!profile.useHealthConnectWeight) return null
        // The date bounds run from year 0000 to 9999, so every stored Health Connect day is a
        // candidate for newest.
        val rows = repo.appleDaily("health-connect", "0000-01-01", "9999-12-31")
        // apply checks the toggle again, so it stays correct when called directly with rows.
        return apply(profile, rows)
    }

    /** Extract weight readings from Health Connect's `apple_daily` rows, skipping nulls. */
    internal fun weightReadings(rows: List<AppleDaily>): List<WeightReading> =
        rows.mapNotNull { it.weightKg?.let { kg -> WeightReading(day = it.day, kg = kg) } }
}
