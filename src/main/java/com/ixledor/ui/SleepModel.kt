package com.ixledor.ui

import com.ixledor.data.DailyMetric
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** What Today's hosted sleep cards show: the newest night's sessions, beside the daily rows. */
internal data class SleepModel(val night: List<SleepSession>, val days: List<DailyMetric>) {
    /** "Fell asleep 23:10 · Woke 06:45"; null without a night. */
    val marks: String?
        get() {
            if (night.isEmpty()) return null
            fun t(ts: Long) = Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
            return "Fell asleep ${t(night.minOf { it.effectiveStartTs })} · Woke ${t(night.maxOf { it.endTs })}"
        }
}

/** The last two days' sleep of [deviceId] and its sources, one side per night, as the Sleep screen merges it. */
internal suspend fun buildHostedSleepModel(repo: WhoopRepository, deviceId: String, days: List<DailyMetric>): SleepModel {
    val to = System.currentTimeMillis() / 1000
    val sessions = WhoopRepository.mergeSleepRichness(
        repo.sleepSessionsUnion(deviceId, to - 2 * 86_400, to),
        repo.computedSleepSessionsUnion(deviceId, to - 2 * 86_400, to),
    )
    return SleepModel(sleepNights(sessions).firstOrNull().orEmpty(), days)
}
