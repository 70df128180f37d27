package com.ixledor.notif

/**
 * Pure decision and copy logic for the morning report and workout summary notifications, so
 * the policy is unit-testable on the JVM.
 *
 * Times are minutes since local midnight.
 */
object ScheduledReportPolicy {

    /** Earliest local minute-of-day the morning report may fire (05:00). */
    const val EARLIEST_MORNING_MINUTE = 5 * 60

    /**
     * Morning-report gate: enabled, a charge or rest reading for the day, the morning minute
     * reached, and not already fired for this [reportDay].
     */
    fun shouldNotifyMorning(
        enabled: Boolean,
        chargeOrRestPresent: Boolean,
        lastNotifiedDay: String?,
        reportDay: String,
        nowMinuteOfDay: Int,
        earliestMinuteOfDay: Int = EARLIEST_MORNING_MINUTE,
    ): Boolean =
        enabled && chargeOrRestPresent && lastNotifiedDay != reportDay &&
            nowMinuteOfDay >= earliestMinuteOfDay

    /**
     * Workout-summary gate. Fires only when a workout is newer than the stored baseline.
     */
    fun shouldNotifyWorkout(
        enabled: Boolean,
        newestWorkoutTs: Long?,
        lastWorkoutTs: Long,
    ): Boolean =
        enabled && newestWorkoutTs != null && newestWorkoutTs > lastWorkoutTs

    /**
     * Morning-report title and body, or null when nothing is known to report.
     */
    fun morningCopy(chargePct: Int?, restPct: Int?): Pair<String, String>? {
        // Each reading is optional; charge 72 with no rest gives the body "Charge 72. Recovery
        // from your strap, scored after it synced this morning."
        val parts = buildList {
            if (chargePct != null) add("Charge $chargePct")
            if (restPct != null) add("Rest $restPct")
        }
        // Null tells the caller there is nothing to post.
        if (parts.isEmpty()) return null
        val title = "Good morning: last night's recap"
        val body = "${parts.joinToString(" \u00b7 ")}. Recovery from your strap, " +
            "scored after it synced this morning."
        return title to body
    }

    /**
     * Workout-summary title and body: sport in the title; effort fraction, duration and
     * optional average HR in the body.
     */
    fun workoutCopy(
        sportLabel: String,
        effortDisplay: String,
        effortMaxLabel: String,
        durationLabel: String,
        avgHr: Int?,
    ): Pair<String, String> {
        val title = "Workout logged: $sportLabel"
        val detail = buildList {
            add("Effort $effortDisplay/$effortMaxLabel")
            add(durationLabel)
            // Average HR is left out when unknown, e.g. "Effort 12.3/21 · 45 min. Summarised after
            // your strap synced."
            if (avgHr != null) add("avg $avgHr bpm")
        }.joinToString(" \u00b7 ")
        return title to "$detail. Summarised after your strap synced."
    }

    /** Formats a workout duration for copy: "32 min", "2 h 5 min", "under a minute". */
    fun durationLabel(minutes: Int): String = when {
        // Zero and negative minutes both read as under a minute.
        minutes <= 0 -> "under a minute"
        minutes < 60 -> "$minutes min"
        // Whole hours drop the minutes: 120 gives "2 h" and 125 gives "2 h 5 min".
        minutes % 60 == 0 -> "${minutes / 60} h"
        else -> "${minutes / 60} h ${minutes % 60} min"
    }
}
