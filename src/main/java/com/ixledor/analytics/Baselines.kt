package com.ixledor.analytics

import android.content.SharedPreferences
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Adaptive per-metric baselines folded night by night (seed, skip-and-hold, hard-outlier
 * rejection, winsorized exponential fold). [BaselinesTrace] explains each step.
 */
object Baselines {

    /** Nights a baseline needs before scores lean on it. */
    const val MIN_NIGHTS = 4
    /** Below this many nights a baseline is young: wider clamp, short half-life. */
    const val YOUNG_NIGHTS = 8
    /** Nights without a fold after which a baseline is stale. */
    const val STALE_NIGHTS = 14
    /** Preference key: epoch second from which recovery baselines are rebuilt. */
    const val KEY_BASELINE_EPOCH = "baselineEpoch"

    /** Plausible range, spread floor and fold half-lives (nights) of each baseline. */
    val HRV = MetricCfg(5.0, 250.0, 3.0, 14.0, 28.0)
    val RESTING_HR = MetricCfg(30.0, 120.0, 1.5, 14.0, 28.0)
    val RESP = MetricCfg(6.0, 35.0, 0.5, 14.0, 28.0)
    val SKIN_TEMP = MetricCfg(28.0, 42.0, 0.2, 14.0, 28.0)

    fun computeStatus(nValid: Int, nightsSinceUpdate: Int): BaselineState.Status = when {
        nValid < MIN_NIGHTS -> BaselineState.Status.CALIBRATING
        nightsSinceUpdate > STALE_NIGHTS -> BaselineState.Status.STALE
        else -> BaselineState.Status.ESTABLISHED
    }

    /** Folds one night's [value] into [state]; null or out-of-bounds values hold the state. */
    fun update(state: BaselineState?, value: Double?, cfg: MetricCfg, rejectHardOutliers: Boolean = true): BaselineState {
        val valid = value != null && value >= cfg.minVal && value <= cfg.maxVal
        if (state == null) {
            return if (valid) BaselineState(value!!, cfg.floorSpread, 1, 0, computeStatus(1, 0))
            else BaselineState((cfg.minVal + cfg.maxVal) / 2.0, cfg.floorSpread, 0, 0, computeStatus(0, 0))
        }
        fun hold(): BaselineState = state.copy(
            nightsSinceUpdate = state.nightsSinceUpdate + 1,
            status = computeStatus(state.nValid, state.nightsSinceUpdate + 1),
        )
        if (!valid) return hold()
        val v = value!!
        val young = state.nValid < YOUNG_NIGHTS
        if (rejectHardOutliers && state.nValid >= MIN_NIGHTS && !young && abs(v - state.baseline) > 5.0 * state.spread) {
            return hold()
        }
        val effSpread = if (young) state.spread * 2.5 else state.spread
        val halfLifeB = if (young) 3.0 else cfg.halfLifeB
        val clamped = max(state.baseline - 3.0 * effSpread, min(state.baseline + 3.0 * effSpread, v))
        val alphaB = 1.0 - 0.5.pow(1.0 / halfLifeB)
        val alphaS = 1.0 - 0.5.pow(1.0 / cfg.halfLifeS)
        val dev = clamped - state.baseline
        val spread = max(cfg.floorSpread, sqrt((1.0 - alphaS) * state.spread * state.spread + alphaS * dev * dev))
        val n = state.nValid + 1
        return BaselineState(state.baseline + alphaB * dev, spread, n, 0, computeStatus(n, 0))
    }

    /** How far [value] lies from the baseline, in spreads (z), units (delta) and as a ratio. */
    fun deviation(value: Double, state: BaselineState): Deviation {
        val delta = value - state.baseline
        val z = if (state.spread > 0.0) delta / state.spread else 0.0
        val ratio = if (state.baseline != 0.0) value / state.baseline else 0.0
        return Deviation(z, delta, ratio, abs(z) <= 1.0)
    }

    /** Restarts the recovery baselines from [nowSec]: older nights no longer feed them. */
    fun recalibrateRecoveryBaselines(editor: SharedPreferences.Editor, nowSec: Long) {
        editor.putLong(KEY_BASELINE_EPOCH, nowSec)
    }
}
