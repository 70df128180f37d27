/*
 * Decides whether stored timestamps or day keys fall outside a plausible window, and deletes
 * out-of-window rows table by table through the data access object.
 */
package com.ixledor.data

import java.time.Instant
import java.time.ZoneId

object HistoryHeal {
    /**
     * Implausible means below minTs or more than futureMargin seconds past nowSec; with nowSec
     * 1_800_000_000, 1_800_086_400 passes and 1_800_086_401 fails.
     */
    fun isImplausibleTs(ts: Long, nowSec: Long, minTs: Long = 1_700_000_000L, futureMargin: Long = 86_400L): Boolean =
        ts < minTs || ts > nowSec + futureMargin

    /**
     * Days compare as strings, which orders correctly for equal-length ISO dates; both bounds are
     * inclusive.
     */
    fun isImplausibleDay(day: String, today: String, minDay: String): Boolean =
        day > today || day < minDay

    /**
     * Deletes the rows [isImplausibleTs] and [isImplausibleDay] refuse (dated before 2023-11 or
     * more than a day past [nowSec]) from every sample table; returns how many went.
     */
    suspend fun prune(dao: WhoopDao, nowSec: Long, zone: ZoneId = ZoneId.systemDefault()): Int {
        val min = 1_700_000_000L
        val max = nowSec + 86_400L
        // Turns epoch seconds into an ISO date in zone, so the daily table uses the same window as
        // the timestamp tables.
        val day = { s: Long -> Instant.ofEpochSecond(s).atZone(zone).toLocalDate().toString() }
        return dao.pruneHrByTs(min, max) + dao.pruneRrByTs(min, max) + dao.pruneSpo2ByTs(min, max) +
            dao.pruneSkinTempByTs(min, max) + dao.pruneGravityByTs(min, max) + dao.pruneRespByTs(min, max) +
            dao.pruneEventByTs(min, max) + dao.pruneStepByTs(min, max) + dao.pruneBatteryByTs(min, max) +
            dao.pruneV18AuxByTs(min, max) + dao.prunePpgHrByTs(min, max) + dao.prunePpgWaveformByTs(min, max) +
            dao.pruneSleepSessionByTs(min, max) + dao.pruneSleepStateByTs(min, max) +
            dao.pruneDailyMetricByDay(day(max), day(min))
    }
}
