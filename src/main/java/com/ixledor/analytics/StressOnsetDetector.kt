package com.ixledor.analytics

/**
 * Pure, state-in / decision-out detector for the optional stress-onset haptic.
 *
 * Onset design (HRV-triggered with a resting-HR band + a sustain hold):
 *  1. compute [HrvAnalyzer.rmssdRaw] over the newest [FAST_WINDOW_BEATS] clean beats;
 *  2. maintain a slow rolling baseline of the same raw RMSSD as an EMA ([BASELINE_EMA_ALPHA]);
 *  3. a dip below [DROP_RATIO] × baseline arms on its down-edge, but only nudges if that dip
 *     HOLDS for [SUSTAIN_SECONDS]; the episode re-arms only on recovery;
 *  4. gate: motion, resting HR out of band, an active session, [MIN_SECONDS_BETWEEN_FIRES],
 *     quiet hours.
 *
 * No clocks inside — [nowSec]/[tzOffsetSec] are passed in. The caller persists [State].
 */
object StressOnsetDetector {
    // Short-term detector window: the newest N clean beats.
    const val FAST_WINDOW_BEATS = 60
    const val BASELINE_EMA_ALPHA = 0.98                       // slow rolling baseline
    const val DROP_RATIO = 0.60                               // stress = window RMSSD < baseline × 0.60
    const val RESTING_HR_LOW = 55.0                           // resting-HR band, lower bound
    const val RESTING_HR_HIGH = 100.0                         // resting-HR band, upper bound
    const val SUSTAIN_SECONDS = 60L                            // a dip must hold this long before nudging
    val MOTION_GATE_G = 0.15                                   // motion at or above this counts as exercise
    val MIN_BEATS = 20                                         // enough clean RR before the first verdict
    const val MIN_SECONDS_BETWEEN_FIRES = 15 * 60L             // minimum gap between nudges

    /** Tunable config; defaults are the OFF state. */
    data class Config(
        val enabled: Boolean = false,                          // OFF default
        val autoNudge: Boolean = false,                        // OFF default
        val quietHoursEnabled: Boolean = false,
        val quietStartMinutes: Int = 22 * 60,
        val quietEndMinutes: Int = 7 * 60,
        val buzzLoops: Int = 1
    )

    /** Persisted detector state — a slow rolling RMSSD baseline + edge-trigger bookkeeping. */
    data class State(
        val baselineRMSSD: Double = 0.0,   // EMA of the fast-window RMSSD; 0 until first reading
        val wasBelow: Boolean = false,      // edge-trigger: was the last window depressed?
        val lastFireAt: Long = 0L,          // last fire second (0 = never)
        val pendingEdgeAt: Long = 0L        // first-observed-down second of a pending (unconfirmed) dip; 0 = none
    ) {
        companion object { val INITIAL = State() }
    }

    enum class Reason { ONSET, DISABLED, INSUFFICIENT_DATA, NO_DIP, NOT_AN_EDGE, AWAITING_SUSTAIN, EXERCISE_GATED, SUPPRESSED }

    /** One tick's verdict. */
    data class Decision(
        val shouldNudge: Boolean,
        val reason: Reason,
        val buzzLoops: Int,
        val fastRMSSD: Double?,    // null when insufficient data / disabled
        val baselineRMSSD: Double?,
        val nextState: State
    )

    // ── the decision core ────────────────────────────────────────────────────────────────────────
    /**
     * Evaluate one tick.
     *
     * @param rrBuffer         recent RR intervals; [HrvAnalyzer.cleanRR] cleans the whole window
     *                         and only the newest [FAST_WINDOW_BEATS] clean beats are used
     * @param currentHR        current HR in bpm (null = no reading)
     * @param recentMotionG    recent motion level in g (null = motion unavailable)
     * @param sessionActive    a session is already active
     * @param state            persisted [State]
     * @param config           [Config]
     * @param nowSec           current epoch second (caller supplies it)
     * @param tzOffsetSec      zone offset for the quiet-hours window (caller supplies it)
     */
    fun evaluate(
        rrBuffer: List<Int>,
        currentHR: Double?,
        recentMotionG: Double?,
        sessionActive: Boolean,
        state: State,
        config: Config,
        nowSec: Long,
        tzOffsetSec: Long
    ): Decision {
        // Both switches must be on before arming.
        if (!config.enabled || !config.autoNudge) {
            // While switched off, the baseline and edge state are frozen. Re-enabling resumes from
            // the stored values.
            return Decision(false, Reason.DISABLED, config.buzzLoops,
                null, state.baselineRMSSD.takeIf { it > 0.0 }, state)
        }
        // Clean the whole RR stream, then keep only the newest beats.
        val clean = HrvAnalyzer.cleanRR(rrBuffer.map { it.toDouble() })
        /**
         * The full buffer is cleaned before trimming, so this window holds at most 60 clean beats.
         */
        val fastWindow = if (clean.size > FAST_WINDOW_BEATS) clean.takeLast(FAST_WINDOW_BEATS) else clean
        val fast = if (fastWindow.size >= MIN_BEATS) HrvAnalyzer.rmssdRaw(fastWindow) else null
        /**
         * A zero RMSSD, such as from identical intervals, is treated like too few beats. The state
         * is returned untouched, so the baseline is never seeded or moved with 0.
         */
        if (fast == null || fast <= 0) {
            return Decision(false, Reason.INSUFFICIENT_DATA, config.buzzLoops,
                null, state.baselineRMSSD.takeIf { it > 0.0 }, state)
        }

        // Slow rolling baseline of the same series; the first reading seeds it.
        val newBaseline = if (state.baselineRMSSD == 0.0) fast
            else BASELINE_EMA_ALPHA * state.baselineRMSSD + (1.0 - BASELINE_EMA_ALPHA) * fast
        var next = state.copy(baselineRMSSD = newBaseline)
        val baseline = newBaseline
        /**
         * The baseline already includes this tick's reading, so a dip pulls it down slightly. For
         * example, baseline 50 and fast 20 give 0.98 × 50 + 0.02 × 20 = 49.4, a threshold of
         * 29.64, and 20 counts as depressed.
         */
        val dipThreshold = baseline * DROP_RATIO
        val isDepressedNow = fast < dipThreshold
        val crossedDown = isDepressedNow && !state.wasBelow
        val nextWasBelow = isDepressedNow
        next = next.copy(wasBelow = nextWasBelow)
        // A fresh down-edge opens the pending dip; recovery cancels it.
        if (crossedDown) {
            // This fires only on the first depressed tick after a non-depressed one. The sustain
            // timer starts from this second.
            next = next.copy(pendingEdgeAt = nowSec)
        }
        if (!isDepressedNow) {
            // Recovery cancels any pending (unconfirmed) dip.
            next = next.copy(pendingEdgeAt = 0L)
            return decide(config, fast, baseline, next, false, Reason.NO_DIP)
        }
        // Only a dip opened by a down-edge can nudge.
        if (next.pendingEdgeAt == 0L) {
            // A confirmed dip clears pendingEdgeAt while wasBelow stays true, so later depressed
            // ticks land here. Each episode gets one gate check, even if it was gated or
            // suppressed, and re-arms only after a recovery tick.
            return decide(config, fast, baseline, next, false, Reason.NOT_AN_EDGE)
        } else if (nowSec - next.pendingEdgeAt < SUSTAIN_SECONDS) {
            // With SUSTAIN_SECONDS = 60, an edge at second 1000 keeps waiting through second 1059
            // and is confirmed at 1060 or later.
            return decide(config, fast, baseline, next, false, Reason.AWAITING_SUSTAIN)
        }
        // The dip has held for SUSTAIN_SECONDS — it's real, stop tracking it.
        next = next.copy(pendingEdgeAt = 0L)

        // HR must be in the resting band and motion below the gate.
        val hrInBand = currentHR != null && currentHR >= RESTING_HR_LOW && currentHR <= RESTING_HR_HIGH
        /**
         * Missing motion counts as not exercising, but a missing HR fails the band, so a null HR
         * always gates.
         */
        val isExercising = recentMotionG != null && recentMotionG >= MOTION_GATE_G
        if (!(hrInBand && !isExercising)) {
            return decide(config, fast, baseline, next, false, Reason.EXERCISE_GATED)
        }
        if (sessionActive) return decide(config, fast, baseline, next, false, Reason.SUPPRESSED)
        /**
         * A lastFireAt of 0 means it has never fired. Otherwise nudges are at least 900 seconds
         * apart.
         */
        if (next.lastFireAt != 0L && nowSec - next.lastFireAt < MIN_SECONDS_BETWEEN_FIRES)
            return decide(config, fast, baseline, next, false, Reason.SUPPRESSED)
        if (config.quietHoursEnabled) {
            // The quiet window is checked in local minutes of the day, shifted by tzOffsetSec. The
            // default window runs from 1320 to 420.
            val m = SedentaryDetector.localMinuteOfDay(nowSec, tzOffsetSec)
            if (SedentaryDetector.windowContains(m, config.quietStartMinutes, config.quietEndMinutes))
                return decide(config, fast, baseline, next, false, Reason.SUPPRESSED)
        }

        /**
         * Only an actual onset records a fire time. Gated or suppressed episodes leave the
         * cooldown unchanged.
         */
        next = next.copy(lastFireAt = nowSec)
        return decide(config, fast, baseline, next, true, Reason.ONSET)
    }

    private fun decide(
        config: Config, fast: Double?, baseline: Double, next: State,
        nudge: Boolean, reason: Reason
    ): Decision = Decision(nudge, reason, config.buzzLoops, fast, baseline, next)
}
