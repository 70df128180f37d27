package com.ixledor.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.updateAll
import java.time.LocalDate

/**
 * App-side bridge to the home-screen widgets. Persists the small [WidgetSnapshot]
 * into a plain SharedPreferences file that the widgets read back, and triggers a
 * re-render of every placed widget.
 *
 * When no widget is placed, [push] returns after writing without any redraw, so it
 * is safe to call on every data refill.
 */
object WidgetSnapshotStore {

    /** The widget's own snapshot file, kept separate from the app's heavy data. */
    private const val FILE = "noop_widget"

    /** The widget-side series keys. */
    private const val KEY_SERIES = "hrSeries"
    private const val KEY_STRESS = "stressSeries"
    // The local day (epoch day) the stored stress series belongs to. load() only
    // surfaces the series when it matches today's day; otherwise it returns none.
    private const val KEY_STRESS_DAY = "stressDay"
    private const val KEY_STRESS_FINGERPRINT = "stressFingerprint"
    private const val KEY_STRESS_SCORED_AT = "stressScoredAt"

    /** Counts the redraws asked for; the widgets' content reads it, so a widget session already running redraws too. */
    val redraws = androidx.compose.runtime.mutableIntStateOf(0)

    /**
     * Write [snap] and refresh every placed widget. Gated by [PushGate]: a snapshot
     * it does not admit is neither written nor drawn. After the write, the redraw is
     * skipped when no widget is placed, or when [RenderedGate] reports that the
     * rendered form would not change.
     */
    suspend fun push(context: Context, snap: WidgetSnapshot) {
        val app = context.applicationContext

        val gate = PushGate.admit(snap)
        // A snapshot that is not admitted returns before any write. The stored data and PushGate's
        // state stay as they were.
        if (!gate) { WidgetTelemetry.notePushGated(snap.updatedAtMs); return }
        WidgetTelemetry.notePushAdmitted(snap.updatedAtMs)
        // The stamp as it stood before this write; restored below if nothing visible changes.
        val previousUpdatedAt = app.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong("updatedAt", 0L)
        // apply() updates the in-memory prefs at once, so the load() below already sees this write
        // even if the disk flush has not finished.
        save(app, snap)
        // Commit what was admitted only after the write went through.
        PushGate.markPushed(snap)

        // Each widget class is queried on its own, so one failing lookup does not hide the others.
        // A failed query counts as no widget placed.
        val standardIds = runCatching { GlanceAppWidgetManager(app).getGlanceIds(NoopGlanceWidget::class.java) }.getOrDefault(emptyList())
        val compactIds = runCatching { GlanceAppWidgetManager(app).getGlanceIds(NoopCompactGlanceWidget::class.java) }.getOrDefault(emptyList())
        val hrIds = runCatching { GlanceAppWidgetManager(app).getGlanceIds(HrGlanceWidget::class.java) }.getOrDefault(emptyList())
        val stressIds = runCatching { GlanceAppWidgetManager(app).getGlanceIds(StressGlanceWidget::class.java) }.getOrDefault(emptyList())
        if (standardIds.isEmpty() && compactIds.isEmpty() && hrIds.isEmpty() && stressIds.isEmpty()) {
            WidgetTelemetry.notePushNoWidget(); return
        }

        // Final gate on the rendered form: when what is stored would not draw any
        // differently, no updateAll happens. Without a readable snapshot the tick draws.
        val onScreen = runCatching { load(app) }.getOrNull()
        // The stored snapshot, just rewritten by save, is compared against what was last drawn
        // under the current theme. When it would look the same, updateAll is skipped.
        if (onScreen != null && !RenderedGate.changed(onScreen, WidgetTheme.isDark(app))) {
            // The write above still advanced 'updatedAt'; put it back to the value
            // the screen is showing.
            if (previousUpdatedAt > 0L) {
                // A stamp of 0 means no earlier write, so there is nothing to restore and the new
                // stamp stays.
                runCatching {
                    app.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                        .putLong("updatedAt", previousUpdatedAt).apply()
                }
            }
            WidgetTelemetry.notePushUnchanged(); return
        }

        // Each refresh is wrapped separately, so a failure in one widget class still lets the rest
        // redraw.
        redraws.intValue++
        if (standardIds.isNotEmpty()) runCatching { NoopGlanceWidget().updateAll(app) }
        if (compactIds.isNotEmpty()) runCatching { NoopCompactGlanceWidget().updateAll(app) }
        if (hrIds.isNotEmpty()) runCatching { HrGlanceWidget().updateAll(app) }
        if (stressIds.isNotEmpty()) runCatching { StressGlanceWidget().updateAll(app) }
    }

    /** Is at least one stress widget ([StressGlanceWidget]) placed? Also false when
     *  the launcher could not be queried. */
    suspend fun hasStressWidget(context: Context): Boolean =
        stressWidgetPlacement(context) ?: false

    /** true = at least one stress widget is placed, false = none is placed,
     *  null = the query threw and the placement is unknown. */
    suspend fun stressWidgetPlacement(context: Context): Boolean? {
        // Returns null instead of throwing when the launcher query fails.
        return runCatching {
            GlanceAppWidgetManager(context.applicationContext)
                .getGlanceIds(StressGlanceWidget::class.java).isNotEmpty()
        }.getOrNull()
    }

    /** When stress was last scored, epoch millis (0 = never). */
    fun lastStressScoredAtMs(context: Context): Long =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getLong(KEY_STRESS_SCORED_AT, 0L)

    /** The fingerprint of the last scored input; empty when none has been recorded. */
    fun lastStressFingerprint(context: Context): String =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getString(KEY_STRESS_FINGERPRINT, "") ?: ""

    /** Record the fingerprint of the last scored input. */
    fun noteStressFingerprint(context: Context, fingerprint: String) {
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().putString(KEY_STRESS_FINGERPRINT, fingerprint).apply()
    }

    /** Record that stress was scored at [atMs] (epoch millis). */
    fun noteStressScored(context: Context, atMs: Long) {
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().putLong(KEY_STRESS_SCORED_AT, atMs).apply()
    }

    /**
     * Store the stress trace [series] for [epochDay] and refresh only the stress
     * widget, if one is placed.
     */
    suspend fun pushStressOnly(context: Context, series: List<StressPoint>, epochDay: Long) {
        val app = context.applicationContext
        // Writes the series and its day together, bypassing PushGate and leaving updatedAt
        // unchanged.
        app.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putString(KEY_STRESS, StressTrace.encode(series))
            .putLong(KEY_STRESS_DAY, epochDay)
            .apply()
        val stressIds = runCatching { GlanceAppWidgetManager(app).getGlanceIds(StressGlanceWidget::class.java) }.getOrDefault(emptyList())
        if (stressIds.isNotEmpty()) { redraws.intValue++; runCatching { StressGlanceWidget().updateAll(app) } }
    }

    fun save(context: Context, snap: WidgetSnapshot) {
        val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        val p = prefs.edit()
        // A live reading is a positive heart rate; missing scores are stored as -1.
        val live = (snap.heartRate ?: 0) > 0
        p.putInt("recovery", snap.recoveryPct ?: -1)
            .putInt("rest", snap.restPct ?: -1)
            .putInt("effort", snap.effortPct ?: -1)
            .putInt("battery", snap.batteryPct ?: -1)
            .putBoolean("connected", snap.connected)
            .putLong("updatedAt", snap.updatedAtMs)
        p.putBoolean("hrLive", live)
        // Only a live reading stamps the HR anchors and grows the HR trace.
        if (live) {
            // The !! here cannot throw, because live implies heartRate is non-null.
            p.putInt("hr", snap.heartRate!!).putLong("hrAt", snap.updatedAtMs)
            // The HR trace is kept in epoch seconds, e.g. 1_700_000_123_456 ms becomes
            // 1_700_000_123 s.
            val nowSec = snap.updatedAtMs / 1000
            val existing = HrTrace.decode(prefs.getString(KEY_SERIES, null))
            val grown = HrTrace.append(existing, epochSec = nowSec, bpm = snap.heartRate!!, nowEpochSec = nowSec)
            p.putString(KEY_SERIES, HrTrace.encode(grown))
        }
        // Only overwrite the stress trace when the snapshot carries its day, so the
        // series and its day stamp are always written together.
        if (snap.stressDay != null) {
            p.putString(KEY_STRESS, StressTrace.encode(snap.stressSeries))
                .putLong(KEY_STRESS_DAY, snap.stressDay)
        }
        p.apply()
    }

    /** Read the snapshot back for rendering. */
    fun load(context: Context): WidgetSnapshot {
        val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // This uses the device's default time zone, so the day check follows the local calendar.
        val todayEpochDay = LocalDate.now().toEpochDay()
        val (hr, hrStale) = HrDisplay.resolve(
            heartRate = p.getInt("hr", -1).let { if (it > 0) it else null },
            hrLiveAt = p.getLong("hrAt", 0L),
            isLive = p.getBoolean("hrLive", false),
            nowMillis = System.currentTimeMillis(),
        )
        return WidgetSnapshot(
            recoveryPct = p.getInt("recovery", -1).takeIf { it >= 0 },
            restPct = p.getInt("rest", -1).takeIf { it >= 0 },
            effortPct = p.getInt("effort", -1).takeIf { it >= 0 },
            heartRate = hr,
            heartRateStale = hrStale,
            batteryPct = p.getInt("battery", -1).takeIf { it >= 0 },
            connected = p.getBoolean("connected", false),
            hrSeries = HrTrace.prune(HrTrace.decode(p.getString(KEY_SERIES, null)), System.currentTimeMillis() / 1000),
            stressSeries = if (
                p.getLong(KEY_STRESS_DAY, Long.MIN_VALUE) == todayEpochDay
            ) {
                // An undecodable or absent series falls back to empty rather than null.
                StressTrace.decode(p.getString(KEY_STRESS, null)) ?: emptyList()
            } else {
                emptyList()
            },
            stressDay = p.getLong(KEY_STRESS_DAY, Long.MIN_VALUE).takeIf { it == todayEpochDay },
            updatedAtMs = p.getLong("updatedAt", 0L),
        )
    }
}
