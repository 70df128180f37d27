package com.ixledor.ble

import com.ixledor.analytics.IllnessWatch
import com.ixledor.analytics.RestScorer
import com.ixledor.data.DailyMetric
import com.ixledor.ui.resolveTodayRow
import com.ixledor.ui.widgetAnchorRow
import kotlin.math.roundToInt

/**
 * Memoizes the day-state derivation. The memo key is the identity of the
 * `days` list plus the logical and local day keys and the illness flag.
 *
 * The illness evaluator runs only when `illnessEnabled` is set and today's row
 * is the last row of `days`.
 */
class NotifyDayStateCache(
    private val illnessEvaluator: (List<DailyMetric>) -> String? = IllnessWatch::evaluate,
) {
    /**
     * All null until the first resolve, so the first call always derives.
     */
    private var cachedDays: List<DailyMetric>? = null
    private var cachedLogicalKey: String? = null
    private var cachedLocalKey: String? = null
    private var cachedIllnessEnabled: Boolean? = null
    private var cachedState: NotifyDayState? = null

    fun resolve(
        days: List<DailyMetric>,
        logicalKey: String,
        localKey: String,
        illnessEnabled: Boolean,
    ): NotifyDayState {
        val cached = cachedState
        // days is compared by identity: an equal but new list recomputes, and an in-place change
        // to the cached list is not noticed.
        if (
            cached != null &&
            days === cachedDays &&
            logicalKey == cachedLogicalKey &&
            localKey == cachedLocalKey &&
            illnessEnabled == cachedIllnessEnabled
        ) {
            return cached
        }
        val today = resolveTodayRow(days, logicalKey, localKey)
        val widgetAnchor = widgetAnchorRow(days, logicalKey, localKey)
        val nextState = NotifyDayState(
            todayRecovery = today?.recovery,
            widgetRecovery = widgetAnchor?.recovery?.roundToInt(),
            widgetRest = widgetAnchor?.let { RestScorer.restFromDaily(it) }?.roundToInt(),
            widgetEffort = widgetAnchor?.strain?.roundToInt(),
            illness = if (illnessEnabled && today != null && days.lastOrNull()?.day == today.day) {
                // Runs only when today is the last row, so the evaluator sees history ending at
                // today.
                illnessEvaluator(days)
            } else {
                null
            },
            days = days,
        )
        // Stored only after nextState is built, so a throwing derivation leaves the previous entry
        // intact.
        cachedDays = days
        cachedLogicalKey = logicalKey
        cachedLocalKey = localKey
        cachedIllnessEnabled = illnessEnabled
        cachedState = nextState
        return nextState
    }
}
