/*
 * Folds two or more workout rows into one new row with source "manual". isMergeable and canMerge
 * judge rows by their classified source, while merge checks only that there are at least two rows.
 * The result spans the earliest start to the latest end and keeps the highest max HR.
 */
package com.ixledor.ui

import com.ixledor.data.WorkoutRow
import kotlin.math.roundToInt

object WorkoutMerge {

    /**
     * True when the row may be merged into another. Only manually entered and
     * detected sessions qualify; rows from any other source can't be merged.
     */
    fun isMergeable(row: WorkoutRow): Boolean =
        when (WorkoutEditing.classify(row.source)) {
            WorkoutSource.MANUAL,
            WorkoutSource.DETECTED -> true
            WorkoutSource.WHOOP,
            WorkoutSource.APPLE,
            WorkoutSource.LIFTING,
            WorkoutSource.ACTIVITY_FILE -> false
        }

    fun canMerge(rows: List<WorkoutRow>): Boolean =
        rows.size >= 2 && rows.all(::isMergeable)

    /** Most frequent non-"detected" sport among the rows (first seen wins ties), or null if none. */
    fun resolvedSport(rows: List<WorkoutRow>): String? {
        val named = rows.filter { it.sport != "detected" }
        // Returns before maxBy, which would throw on an empty map.
        if (named.isEmpty()) return null
        val counts = named.groupingBy { it.sport }.eachCount()
        return counts.maxBy { it.value }.key
    }

    fun merge(
        rows: List<WorkoutRow>,
        sport: String? = null,
        strapDeviceId: String = "my-whoop",
    ): WorkoutRow? {
        if (rows.size < 2) return null
        val start = rows.first().startTs.let { s -> rows.drop(1).fold(s) { acc, r -> minOf(acc, r.startTs) } }
        val end = rows.first().endTs.let { e -> rows.drop(1).fold(e) { acc, r -> maxOf(acc, r.endTs) } }
        // Adds up each row's own duration instead of taking the merged span; a row without
        // durationS counts end minus start, floored at zero.
        val duration = rows.sumOf { it.durationS ?: maxOf(0L, it.endTs - it.startTs).toDouble() }
        // Null rather than zero when no row has a value; distance and steps follow the same rule.
        val energy = rows.mapNotNull { it.energyKcal }.takeIf { it.isNotEmpty() }?.sum()
        val distance = rows.mapNotNull { it.distanceM }.takeIf { it.isNotEmpty() }?.sum()
        val steps = rows.mapNotNull { it.steps }.takeIf { it.isNotEmpty() }?.sum()
        // Average HR weighted by each session's duration.
        val totalHrWeight = rows.sumOf { row ->
            (row.durationS ?: maxOf(1L, row.endTs - row.startTs).toDouble())
                .takeIf { row.avgHr != null } ?: 0.0
        }
        // Example: 120 bpm over 600 s and 150 bpm over 300 s give (72000 + 45000) / 900 = 130;
        // rows without avgHr add no weight.
        val weightedHr = if (totalHrWeight > 0.0) {
            rows.sumOf { row ->
                val hr = row.avgHr ?: return@sumOf 0.0
                val d = row.durationS ?: maxOf(1L, row.endTs - row.startTs).toDouble()
                hr * d
            } / totalHrWeight
        } else {
            null
        }?.roundToInt()
        val maxHr = rows.mapNotNull { it.maxHr }.maxOrNull()
        val notes = rows.mapNotNull { it.notes?.trim() }
            .filter { it.isNotEmpty() }
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" · ")
        // An explicit sport wins, then the most common named sport, then the fixed fallback.
        val merged = sport ?: resolvedSport(rows) ?: "Activity"

        return WorkoutRow(
            deviceId = strapDeviceId,
            startTs = start,
            endTs = end,
            sport = merged,
            source = "manual",
            durationS = duration,
            energyKcal = energy,
            avgHr = weightedHr,
            maxHr = maxHr,
            distanceM = distance,
            notes = notes,
            steps = steps,
        )
    }
}
