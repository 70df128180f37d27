package com.ixledor.widget

import android.content.Context
import android.content.res.Configuration

/** The widget's heart-rate trace: one point a minute over the last hour, stored as "ts,bpm;...". */
object HrTrace {
    data class Point(val ts: Long, val bpm: Int)

    const val WINDOW_S = 3600L

    fun encode(points: List<Point>): String = points.joinToString(";") { "${it.ts},${it.bpm}" }

    fun decode(s: String?): List<Point> = s.orEmpty().split(';').mapNotNull { part ->
        val f = part.split(',')
        val ts = f.getOrNull(0)?.toLongOrNull()
        val bpm = f.getOrNull(1)?.toIntOrNull()
        if (ts == null || bpm == null) null else Point(ts, bpm)
    }

    /** Adds a reading, replacing one from the same minute, and drops what fell out of the window. */
    fun append(existing: List<Point>, epochSec: Long, bpm: Int, nowEpochSec: Long): List<Point> =
        prune(existing.filter { it.ts / 60 != epochSec / 60 } + Point(epochSec, bpm), nowEpochSec)

    fun prune(points: List<Point>, nowEpochSec: Long): List<Point> =
        points.filter { it.ts > nowEpochSec - WINDOW_S && it.ts <= nowEpochSec }.sortedBy { it.ts }
}

/** The widget's stress trace, stored as "ts,level,moving;..." with an empty level for a gap. */
object StressTrace {
    fun encode(points: List<StressPoint>): String =
        points.joinToString(";") { "${it.ts},${it.level ?: ""},${if (it.moving) 1 else 0}" }

    /** Null when [s] is absent or not a stored trace. */
    fun decode(s: String?): List<StressPoint>? {
        if (s == null) return null
        if (s.isEmpty()) return emptyList()
        return s.split(';').map { part ->
            val f = part.split(',')
            if (f.size != 3) return null
            val ts = f[0].toLongOrNull() ?: return null
            StressPoint(ts, f[1].toDoubleOrNull(), f[2] == "1")
        }
    }
}

/** Which heart rate the widget shows: a live one, the last one marked stale, or none once it is old. */
object HrDisplay {
    const val LIVE_MS = 2 * 60_000L
    const val HIDE_MS = 30 * 60_000L

    /** (bpm to show, whether it is stale). */
    fun resolve(heartRate: Int?, hrLiveAt: Long, isLive: Boolean, nowMillis: Long): Pair<Int?, Boolean> {
        if (heartRate == null || hrLiveAt <= 0L) return null to false
        val age = nowMillis - hrLiveAt
        if (age > HIDE_MS) return null to false
        return heartRate to (!isLive || age > LIVE_MS)
    }
}

object WidgetTheme {
    fun isDark(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

/** Counts what happened to widget pushes, for diagnostics. */
object WidgetTelemetry {
    @Volatile var gated = 0; private set
    @Volatile var admitted = 0; private set
    @Volatile var noWidget = 0; private set
    @Volatile var unchanged = 0; private set
    @Volatile var lastPushAtMs = 0L; private set

    fun notePushGated(atMs: Long) { gated++; lastPushAtMs = atMs }
    fun notePushAdmitted(atMs: Long) { admitted++; lastPushAtMs = atMs }
    fun notePushNoWidget() { noWidget++ }
    fun notePushUnchanged() { unchanged++ }
}
