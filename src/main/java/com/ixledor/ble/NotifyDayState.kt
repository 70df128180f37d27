/*
 * Holds one day-state result: today's recovery, whole-number widget scores, illness text and the
 * source days.
 */
package com.ixledor.ble

import com.ixledor.data.DailyMetric

data class NotifyDayState(
    val todayRecovery: Double?,
    val widgetRecovery: Int?,
    val widgetRest: Int?,
    val widgetEffort: Int?,
    val illness: String?,
    val days: List<DailyMetric>,
)
