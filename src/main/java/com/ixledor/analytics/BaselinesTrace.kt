package com.ixledor.analytics

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Per-night adaptive-baseline audit trace.
 *
 * Mirrors every transition of the calibrated baseline with a human-readable explanation so the
 * reduction from raw nightly scalars to (baseline, spread) can be followed night by night. Pure:
 * it delegates to [Baselines.update] unchanged and only re-derives the explanatory terms
 * (validity band, hard-outlier rejection, winsorized clamp, young multiplier, half-life
 * selection) shown in each line.
 */
object BaselinesTrace {

    data class Step(val state: BaselineState, val lines: List<String>)

    /** Round to 2 dp (half away from zero) so explanation numbers stay readable. */
    private fun r2(x: Double): Double {
        val m = x * 100.0
        /**
         * Rounding the magnitude and restoring the sign gives half away from zero, where
         * Math.round alone rounds half toward positive; e.g. -0.125 becomes -0.13, not -0.12.
         */
        val rounded = Math.round(abs(m)) / 100.0
        return Math.copySign(rounded, m)
    }

    private fun yn(b: Boolean): String = if (b) "yes" else "no"

    /**
     * Explained trace of one night's fold. The same state update as [Baselines.update]
     * (delegated), with an explanation describing which branch ran and why.
     */
    fun updateTrace(
        state: BaselineState?,
        value: Double?,
        cfg: MetricCfg,
        metric: String,
        rejectHardOutliers: Boolean = true,
    ): Step {
        // The state always comes from Baselines.update; the branch tests below only pick the
        // explanation, so they must keep matching its conditions.
        val next = Baselines.update(state, value, cfg, rejectHardOutliers)
        val p = "baseline $metric"
        val tail = "-> mean=${r2(next.baseline)} spread=${r2(next.spread)} " +
            "nValid=${next.nValid} status=${next.status.raw}"

        if (state == null) {
            return if (value != null && value >= cfg.minVal && value <= cfg.maxVal) {
                Step(
                    next,
                    listOf(
                        "$p night=seed value=${r2(value)} spread starts at floor=${r2(cfg.floorSpread)} " +
                            "(this ONE night fixes the centre) $tail",
                    ),
                )
            } else {
                Step(
                    next,
                    listOf(
                        "$p night=seed-empty no usable first value " +
                            "(bounds=${r2(cfg.minVal)}..${r2(cfg.maxVal)}) seeded at midpoint, " +
                            "nValid stays 0 $tail",
                    ),
                )
            }
        }

        // Missing value: hold state (skip-and-hold).
        if (value == null) {
            return Step(
                next,
                listOf("$p night=missing skip-and-hold nightsSinceUpdate=${next.nightsSinceUpdate} $tail"),
            )
        }

        // Implausible (outside the configured bounds, or NaN): held, NOT folded.
        if (!(value >= cfg.minVal && value <= cfg.maxVal)) {
            return Step(
                next,
                listOf(
                    "$p night=implausible value=${r2(value)} " +
                        "bounds=${r2(cfg.minVal)}..${r2(cfg.maxVal)} skip-and-hold " +
                        "nightsSinceUpdate=${next.nightsSinceUpdate} $tail",
                ),
            )
        }

        // A baseline with fewer than 8 valid nights is "young".
        val young = state.nValid < 8
        // Only baselines with 8 or more valid nights can reject; a young baseline folds every
        // in-bounds value.
        if (rejectHardOutliers && state.nValid >= 4 && !young) {
            val dev = abs(value - state.baseline)
            // The test is strict; with baseline 60 and spread 2, a value of 71 is rejected and 70
            // is folded.
            if (dev > 5.0 * state.spread) {
                return Step(
                    next,
                    listOf(
                        "$p night=rejected value=${r2(value)} dev=${r2(dev)} " +
                            "> k=${r2(5.0)}*spread=${r2(state.spread)} " +
                            "(seen, NOT folded) $tail",
                    ),
                )
            }
        }

        // Winsorized fold: clamp to a spread-scaled band; young baselines widen it and use a short half-life.
        val effSpread = if (young) state.spread * 2.5 else state.spread
        val effHalfLife = if (young) 3.0 else cfg.halfLifeB
        val lo = state.baseline - 3.0 * effSpread
        val hi = state.baseline + 3.0 * effSpread
        val clamped = max(lo, min(hi, value))
        val wasClamped = clamped != value

        val clampNote = if (wasClamped) " clamped=yes to=${r2(clamped)}" else " clamped=no"
        val atFloor = next.spread <= cfg.floorSpread
        return Step(
            next,
            listOf(
                "$p night=folded value=${r2(value)} young=${yn(young)} " +
                    "effSpread=${r2(effSpread)} halfLifeB=${r2(effHalfLife)} " +
                    "winsor=${r2(lo)}..${r2(hi)}$clampNote spread ${r2(state.spread)}->${r2(next.spread)} " +
                    "atFloor=${yn(atFloor)} $tail",
            ),
        )
    }

    /**
     * Replay a whole ordered history (oldest -> newest) from no state, returning the
     * per-night explained trace. The final state equals a single [Baselines.update] chain.
     * [Baselines.update] owns seed/fold/implausible handling; this loop only describes it.
     */
    fun foldHistoryTrace(
        values: List<Double?>,
        cfg: MetricCfg,
        metric: String,
        rejectHardOutliers: Boolean = true,
        /** Cap the emitted per-night lines to the last `tail` entries (null = all). A header
         *  notes how many earlier nights were omitted. The final state is unchanged. */
        tail: Int? = null,
    ): Step {
        var state: BaselineState? = null
        var lines = mutableListOf<String>()
        for (v in values) {
            val step = updateTrace(state, v, cfg, metric, rejectHardOutliers)
            state = step.state
            lines.addAll(step.lines)
        }
        // A negative tail keeps every line; a tail of 0 leaves only the header. With 10 lines and
        // a tail of 3, 7 are reported as omitted.
        if (tail != null && tail >= 0 && lines.size > tail) {
            val dropped = lines.size - tail
            val header = "baseline $metric (earlier $dropped night(s) omitted)"
            val capped = mutableListOf(header)
            capped.addAll(lines.takeLast(tail))
            lines = capped
        }
        // State is null only when values is empty; the fallback matches the seed-empty midpoint
        // with nValid 0.
        val finalState = state ?: BaselineState(
            (cfg.minVal + cfg.maxVal) / 2.0,
            cfg.floorSpread,
            0,
            0,
            Baselines.computeStatus(0, 0),
        )
        // An empty history yields a single line whatever the tail is.
        return if (state == null) {
            Step(
                finalState,
                listOf("baseline $metric history=empty"),
            )
        } else {
            Step(finalState, lines)
        }
    }

    /**
     * Recalibration-anchored replay: nights dated before [baselineEpoch] are dropped and the
     * rest folded from a fresh state, with a header noting the anchor and the dropped count.
     * [dayKeys] are "YYYY-MM-DD" per night (entries that can't be dated are kept). Delegates
     * to the plain [foldHistoryTrace] for the fold.
     */
    fun foldHistoryTrace(
        values: List<Double?>,
        dayKeys: List<String?>,
        cfg: MetricCfg,
        metric: String,
        baselineEpoch: Double,
        tail: Int? = null,
    ): Step {
        // A non-positive epoch means no anchor, so no recalibration header is added.
        if (baselineEpoch <= 0.0) return foldHistoryTrace(values, cfg, metric, tail = tail)
        val kept = mutableListOf<Double?>()
        var dropped = 0
        for (i in values.indices) {
            // A missing or unparsable day key leaves the night undated, so it is kept.
            val dk = dayKeys.getOrNull(i)
            val startSec = dk?.let { key ->
                runCatching { LocalDate.parse(key).atStartOfDay(ZoneOffset.UTC).toEpochSecond().toDouble() }.getOrNull()
            }
            // Start-of-day UTC is compared, so a night on the anchor's own date is dropped unless
            // the epoch is exactly midnight.
            if (startSec != null && startSec < baselineEpoch) { dropped += 1; continue }
            kept.add(values[i])
        }
        // Fractional seconds are truncated before the anchor date is formatted.
        val anchorDate = Instant.ofEpochSecond(baselineEpoch.toLong()).atZone(ZoneOffset.UTC)
            .toLocalDate().toString()
        val header = "baseline $metric recalibrated=$anchorDate dropped=$dropped night(s) before it"
        val (state, rest) = foldHistoryTrace(kept, cfg, metric, tail = tail)
        return Step(state, listOf(header) + rest)
    }
}
