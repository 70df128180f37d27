package com.ixledor.ble

import com.ixledor.data.DailyMetric
import com.ixledor.ui.NoopPrefs
import com.ixledor.ui.logicalDayKeyNow
import java.time.LocalDate

/**
 * Combines the live state with the day state resolved for the current logical
 * and local day keys.
 */
internal suspend fun WhoopConnectionService.buildNotifyTick(
    state: LiveState,
    days: List<DailyMetric>,
): NotifyTick = NotifyTick(
    state,
    notifyDayStateCache.resolve(
        days,
        logicalDayKeyNow(),
        LocalDate.now().toString(),
        NoopPrefs.illnessWatch(this),
    ),
)
