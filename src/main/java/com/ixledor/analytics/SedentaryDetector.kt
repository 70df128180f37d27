package com.ixledor.analytics

import com.ixledor.data.GravitySample

/** The inactivity reminder's check, and the clock helpers for its windows (active hours, quiet hours). */
object SedentaryDetector {

    /**
     * One check at [nowSec]: the still bout goes on while the mean gravity step over the last
     * [SedentaryConfig.smoothWindowSeconds] of [gravity] stays under [SedentaryConfig.moveThresholdG],
     * and ends on movement or (when [SedentaryConfig.onlyWhenWorn]) off the wrist. A bout of
     * [SedentaryConfig.thresholdMinutes] buzzes, again each [SedentaryConfig.reNudgeMinutes] while it
     * lasts, inside the active hours and outside the quiet hours. Too few samples keep the state as it is.
     */
    fun evaluate(
        gravity: List<GravitySample>, worn: Boolean, nowSec: Long, tzOffsetSec: Long,
        state: SedentaryState, config: SedentaryConfig,
    ): SedentaryDecision {
        fun quiet(next: SedentaryState, bout: InactivityPeriod? = null) = SedentaryDecision(false, config.buzzLoops, bout, next)
        if (!config.enabled || (config.onlyWhenWorn && !worn)) return quiet(SedentaryState())
        val recent = gravity.filter { it.ts >= nowSec - config.smoothWindowSeconds.toLong() }
        val motion = DaytimeStress.motion(recent) ?: return quiet(state)
        if (motion >= config.moveThresholdG) return quiet(SedentaryState())
        val stillSince = state.stillSince.takeIf { it > 0 } ?: recent.first().ts
        val bout = InactivityPeriod(stillSince, nowSec)
        val minute = localMinuteOfDay(nowSec, tzOffsetSec)
        val allowed = (!config.activeHoursEnabled || windowContains(minute, config.activeStartMinutes, config.activeEndMinutes)) &&
            !(config.quietHoursEnabled && windowContains(minute, config.quietStartMinutes, config.quietEndMinutes))
        val due = nowSec - stillSince >= config.thresholdMinutes * 60L &&
            (state.lastBuzzAt == 0L || nowSec - state.lastBuzzAt >= config.reNudgeMinutes * 60L)
        return if (allowed && due) SedentaryDecision(true, config.buzzLoops, bout, SedentaryState(stillSince, nowSec))
        else quiet(SedentaryState(stillSince, state.lastBuzzAt), bout)
    }

    /** Minutes after local midnight of an epoch second shifted by [tzOffsetSec]. */
    fun localMinuteOfDay(nowSec: Long, tzOffsetSec: Long): Int =
        (Math.floorMod(nowSec + tzOffsetSec, 86400L) / 60L).toInt()

    /** Whether [minute] lies in [start, end); a window with start after end wraps midnight. */
    fun windowContains(minute: Int, start: Int, end: Int): Boolean = when {
        start == end -> false
        start < end -> minute in start until end
        else -> minute >= start || minute < end
    }
}
