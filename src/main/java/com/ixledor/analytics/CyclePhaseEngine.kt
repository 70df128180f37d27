package com.ixledor.analytics

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Menstrual cycle phase from logged period starts: the cycle day counts from the latest start,
 * ovulation is taken [LUTEAL_DAYS] before the typical cycle length, and the next period is
 * expected within the cycles' spread.
 */
object CyclePhaseEngine {

    /** Typical length of the luteal phase, which varies least between cycles. */
    const val LUTEAL_DAYS = 14
    /** Cycle lengths outside this range are taken as a missed log and not learned from. */
    val PLAUSIBLE_CYCLE_DAYS = 21..45
    /** Newest cycles the typical length is taken over. */
    const val CYCLES_USED = 6

    enum class Phase { FOLLICULAR, PERI_OVULATORY, LUTEAL, UNKNOWN, LEARNING }

    /** Days (ISO) between which the next period most likely starts. */
    data class Window(val earliestDay: String, val latestDay: String)

    data class Result(
        val phase: Phase,
        val cycleDayLow: Int?,
        val cycleDayHigh: Int?,
        val note: String,
        val nextPeriodWindow: Window?,
    )

    /** The estimate for [today] from the logged [starts] (ISO days, any order). */
    fun estimate(starts: List<String>, today: LocalDate): Result {
        val days = starts.mapNotNull { runCatching { LocalDate.parse(it) }.getOrNull() }
            .filter { !it.isAfter(today) }.distinct().sorted()
        val latest = days.lastOrNull()
            ?: return Result(Phase.LEARNING, null, null, "Log the first day of your period to start.", null)
        val cycleDay = ChronoUnit.DAYS.between(latest, today).toInt() + 1
        val lengths = days.zipWithNext { a, b -> ChronoUnit.DAYS.between(a, b).toInt() }
            .filter { it in PLAUSIBLE_CYCLE_DAYS }.takeLast(CYCLES_USED)
        if (lengths.isEmpty()) {
            return Result(Phase.LEARNING, cycleDay, cycleDay, "Log one more period start to learn your cycle length.", null)
        }
        val mean = lengths.average()
        val sd = if (lengths.size > 1) sqrt(lengths.sumOf { (it - mean) * (it - mean) } / (lengths.size - 1)) else 0.0
        val spread = maxOf(1, sd.roundToInt())
        val typical = mean.roundToInt()
        val window = Window(
            latest.plusDays((typical - spread).toLong()).toString(),
            latest.plusDays((typical + spread).toLong()).toString(),
        )
        if (cycleDay > typical + spread) {
            return Result(Phase.UNKNOWN, cycleDay, cycleDay, "Your period is later than your usual $typical-day cycle.", window)
        }
        val ovulation = typical - LUTEAL_DAYS
        // The fertile days cluster around ovulation, widened by how much the cycles vary.
        val (phase, note) = when {
            cycleDay < ovulation - 1 - spread -> Phase.FOLLICULAR to "Estrogen rises through this phase."
            cycleDay <= ovulation + 1 + spread -> Phase.PERI_OVULATORY to "Ovulation is likely around now."
            else -> Phase.LUTEAL to "Resting heart rate and temperature often run higher in this phase."
        }
        return Result(phase, cycleDay, cycleDay, note, window)
    }
}
