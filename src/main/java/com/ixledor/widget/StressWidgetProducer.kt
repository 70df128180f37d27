package com.ixledor.widget

import com.ixledor.analytics.DaytimeStress
import com.ixledor.data.WhoopRepository
import com.ixledor.ui.selectedDaytimeStressMode
import com.ixledor.ui.stressLocalDayWindowContaining
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object StressWidgetProducer {

    const val RESCORE_INTERVAL_MS = 900_000L
    /**
     * With the 15-minute interval, an empty score is stamped 840_000 ms back (900_000 - 60_000),
     * so shouldRescore opens again after 60 s. A retry longer than the interval clamps to stamping
     * now.
     */
    const val RESCORE_RETRY_MS = 60_000L

    /**
     * Today's stress curve plus the number of hours the shared scoring masked for activity.
     */
    data class Curve(val points: List<StressPoint>, val epochDay: Long, val activityMaskedHours: Int)

    /** memo entry: HR fingerprint (cheap invalidation on new union samples) + day, kept per baseline style. */
    private data class Memo(val fingerprint: String, val day: Long, val personalBaseline: Boolean, val points: List<StressPoint>, val activityMaskedHours: Int)

    /**
     * The map is only ever replaced whole, never mutated, so readers see either the old or the new
     * map.
     */
    @Volatile
    private var memos: Map<Boolean, Memo> = emptyMap()

    /**
     * Today's curve from the shared scorer. Null when there is no device or scoring fails; a day with
     * too few HR samples yields an empty curve. [nowSeconds] and [zone] default to the system clock
     * and zone.
     */
    suspend fun todayCurve(
        repo: WhoopRepository,
        deviceId: String?,
        personalBaseline: Boolean = false,
        nowSeconds: Long = System.currentTimeMillis() / 1000L,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Curve? = withContext(Dispatchers.Default) {
        if (deviceId.isNullOrBlank()) return@withContext null
        /**
         * Any failure in the reads or scoring returns null and leaves the memo as it was.
         */
        try {
            // Union reads over the local day window containing now.
            val w = stressLocalDayWindowContaining(nowSeconds, zone)
            val day = w.day.toEpochDay()
            val from = w.fromEpochSecond
            // The fingerprint covers the same window and is checked before the 200_000-row reads.
            val hrFp = repo.hrUnionFingerprint(deviceId, from, nowSeconds)
            // Per-baseline memo so flipping the widget setting rescores rather than serving a stale curve.
            memos[personalBaseline]?.let { if (it.day == day && it.fingerprint == hrFp) return@withContext Curve(it.points, day, it.activityMaskedHours) }
            val hr = repo.hrSamplesUnion(deviceId, from, nowSeconds, limit = 200_000)
            // Under 300 HR samples the day scores as empty without reading RR or gravity. The
            // empty result is still memoized, so an unchanged fingerprint skips the reads.
            val result = if (hr.size < 300) {
                DaytimeStress.Result.EMPTY
            } else {
                val rr = repo.rrIntervalsUnion(deviceId, from, nowSeconds, limit = 200_000)
                val sleepGravity = repo.gravitySamplesUnion(deviceId, from, nowSeconds, limit = 200_000)
                // One UTC offset, taken at nowSeconds, applies to the whole day's analysis.
                val tz = zone.rules.getOffset(Instant.ofEpochSecond(nowSeconds)).totalSeconds.toLong()
                // Scoring mode selected for this day and baseline style.
                val mode = selectedDaytimeStressMode(repo, deviceId, w.day, zone, personalBaseline)
                DaytimeStress.analyze(hr, rr, sleepGravity, tz, mode, true)
            }
            val pts = result.timeline.map { StressPoint(it.startTs, it.level, it.maskedForActivity) }
            // This keeps one entry per baseline style, replacing that style's earlier day or
            // fingerprint.
            memos = memos + (personalBaseline to Memo(hrFp, day, personalBaseline, pts, result.activityMaskedHours))
            Curve(pts, day, result.activityMaskedHours)
        } catch (_: Throwable) { null }
    }

    /** Test-only: clear the memo so successive tests don't serve a prior test's score. */
    fun resetForTest() { memos = emptyMap() }

    /**
     * Throttle for the worker's re-score path: a fresh score is due once the interval has elapsed
     * since the last score.
     */
    fun shouldRescore(nowMs: Long, lastScoreAtMs: Long, intervalMs: Long): Boolean =
        nowMs - lastScoreAtMs >= intervalMs

    /**
     * When to stamp the worker's once-per-interval gate after a bucket's refresh attempt. A successful
     * re-score (points produced) stamps `now` for the full interval, as does an empty score when no
     * widget is placed (`widgetPlaced == false`). An empty score with the widget placed, or with
     * placement unknown (`null`), is stamped back so the gate reopens after [retryMs].
     */
    fun stampAfterAttempt(
        nowMs: Long, producedCurve: Boolean, widgetPlaced: Boolean?,
        intervalMs: Long, retryMs: Long = RESCORE_RETRY_MS,
    ): Long = if (!producedCurve && widgetPlaced != false) nowMs - (intervalMs - retryMs).coerceAtLeast(0L) else nowMs
}
