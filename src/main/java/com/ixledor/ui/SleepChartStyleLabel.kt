/*
 * Maps sleep chart styles to short labels; any other style reads Classic.
 */
package com.ixledor.ui

val SleepChartStyle.chartStyleLabel: String get() = when (this) {
    SleepChartStyle.FILLED -> "Fill"
    SleepChartStyle.RIBBON -> "Ribbon"
    SleepChartStyle.GARMIN_FILLED -> "Garmin"
    else -> "Classic"
}
