package com.ixledor.notif

import android.content.Context
import com.ixledor.analytics.IllnessWatch
import com.ixledor.data.DailyMetric

/** The illness watch's alert: posted once a case is found, and once more only after it has cleared. */
object IllnessAlertNotifier {
    private const val ID = 4310

    /** A case: the signals off their baseline ([IllnessWatch.evaluate]'s key) and the days it was evaluated over. */
    data class Alert(val key: String, val firstDay: String, val lastDay: String) {
        /** "resting HR and respiratory rate" for "rhr+resp". */
        val signals: String get() = key.split('+').joinToString(" and ") { SIGNAL_NAMES[it] ?: it }
    }

    private val SIGNAL_NAMES = mapOf("rhr" to "resting HR", "hrv" to "HRV", "resp" to "respiratory rate", "temp" to "skin temperature")

    /** The case [key] stamped with the window of [days] the watch read: its last [IllnessWatch.SUSTAIN_DAYS] days. */
    fun withWindow(ctx: Context, key: String, days: List<DailyMetric>): Alert {
        val recent = days.map { it.day }.sorted().takeLast(IllnessWatch.SUSTAIN_DAYS)
        return Alert(key, recent.firstOrNull().orEmpty(), recent.lastOrNull().orEmpty())
    }

    /** Posts a new case; a null (no case) clears the mark so the next case alerts again. */
    fun onEvaluated(ctx: Context, alert: Alert?) {
        val state = AlertNotifications.state(ctx)
        if (alert == null) {
            state.edit().remove("illness.key").apply()
            return
        }
        if (state.getString("illness.key", null) == alert.key) return
        state.edit().putString("illness.key", alert.key).apply()
        AlertNotifications.post(ctx, ID, "Illness watch",
            "Your ${alert.signals} have been off your baseline since ${alert.firstDay}. Consider taking it easy.")
    }
}
