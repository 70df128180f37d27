package com.ixledor.ui

import android.content.Context

/**
 * Unit and scoring choices. They live in [NoopPrefs]' file, so a choice made here and the same
 * choice made through NoopPrefs land on one key.
 */
object UnitPrefs {
    private const val KEY_HRV_WINDOW = "noop.hrvWindow"
    private const val KEY_SLEEP_CHART_STYLE = "noop.sleepChartStyle"
    private const val KEY_TREND_CHART_STYLE = "noop.trendChartStyle"

    fun hrvWindow(ctx: Context): HrvWindow = HrvWindow.fromRaw(NoopPrefs.of(ctx).getString(KEY_HRV_WINDOW, null))

    /** Stored as [HrvWindow.raw], which [HrvWindow.fromRaw] reads back. */
    fun setHrvWindow(ctx: Context, window: HrvWindow) =
        NoopPrefs.of(ctx).edit().putString(KEY_HRV_WINDOW, window.raw).apply()

    fun sleepChartStyle(ctx: Context): SleepChartStyle =
        SleepChartStyle.entries.firstOrNull { it.name == NoopPrefs.of(ctx).getString(KEY_SLEEP_CHART_STYLE, null) } ?: SleepChartStyle.FILLED

    fun trendChartStyle(ctx: Context): TrendChartStyle =
        TrendChartStyle.entries.firstOrNull { it.name == NoopPrefs.of(ctx).getString(KEY_TREND_CHART_STYLE, null) } ?: TrendChartStyle.LINE

    fun setSleepChartStyle(ctx: Context, style: SleepChartStyle) =
        NoopPrefs.of(ctx).edit().putString(KEY_SLEEP_CHART_STYLE, style.name).apply()

    fun setTrendChartStyle(ctx: Context, style: TrendChartStyle) =
        NoopPrefs.of(ctx).edit().putString(KEY_TREND_CHART_STYLE, style.name).apply()

    /** The same key as [NoopPrefs.setEffortScale]. */
    fun setEffortScale(ctx: Context, scale: EffortScale) = NoopPrefs.setEffortScale(ctx, scale)
}
