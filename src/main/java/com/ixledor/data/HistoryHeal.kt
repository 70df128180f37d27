package com.ixledor.data

object HistoryHeal {
    /**
     * Timestamps are in seconds. They must be at least minTs and at most one day (86,400 s) past
     * nowSec.
     */
    fun isImplausibleTs(ts: Long, nowSec: Long, minTs: Long = 1_700_000_000L, futureMargin: Long = 86_400L): Boolean =
        ts < minTs || ts > nowSec + futureMargin

    /**
     * This is a plain string comparison, so dates order correctly only in a fixed-width,
     * year-first format.
     */
    fun isImplausibleDay(day: String, today: String, minDay: String): Boolean =
        day > today || day < minDay
}
