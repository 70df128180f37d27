package com.ixledor.ui

import com.ixledor.analytics.DaytimeStress
import com.ixledor.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** A local day and the epoch second it starts at. */
data class StressDayWindow(val day: LocalDate, val fromEpochSecond: Long)

fun stressLocalDayWindowContaining(nowSeconds: Long, zone: ZoneId): StressDayWindow {
    val day = Instant.ofEpochSecond(nowSeconds).atZone(zone).toLocalDate()
    return StressDayWindow(day, day.atStartOfDay(zone).toEpochSecond())
}

/** Nights a personal baseline needs before it replaces the population references. */
private const val BASELINE_MIN_NIGHTS = 3

/**
 * The references [day] is scored against: the population's, or with [personalBaseline] the user's
 * mean resting heart rate and HRV over the 30 nights before [day], when there are enough of them.
 */
suspend fun selectedDaytimeStressMode(
    repo: WhoopRepository,
    deviceId: String,
    day: LocalDate,
    zone: ZoneId,
    personalBaseline: Boolean,
): DaytimeStress.Mode {
    if (!personalBaseline) return DaytimeStress.Mode.POPULATION
    val nights = repo.daysMerged(deviceId).filter { it.day < day.toString() }.sortedBy { it.day }.takeLast(30)
    val rhr = nights.mapNotNull { it.restingHr }
    val hrv = nights.mapNotNull { it.avgHrv }
    if (rhr.size < BASELINE_MIN_NIGHTS || hrv.size < BASELINE_MIN_NIGHTS) return DaytimeStress.Mode.POPULATION
    return DaytimeStress.Mode(restingHr = rhr.average(), rmssdMs = hrv.average())
}
