package com.ixledor.ui

/** How the sleep-stage chart is drawn; stored by name through [UnitPrefs.setSleepChartStyle]. */
enum class SleepChartStyle { FILLED, RIBBON, GARMIN_FILLED }

/** How trend charts are drawn; stored by name through [UnitPrefs.setTrendChartStyle]. */
enum class TrendChartStyle { LINE, BAR }
