package com.ixledor.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.ixledor.R
import java.util.Locale

/** Charge, rest and effort with live heart rate and battery. */
class NoopGlanceWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val dark = WidgetTheme.isDark(context)
        provideContent {
            val snap = stored(context)
            WidgetFrame(dark) {
                Scores(context, snap, dark)
                Line(listOfNotNull(hrText(context, snap), snap.batteryPct?.let { "$it%" }).joinToString("  "), dark)
            }
        }
    }
}

/** Charge, rest and effort only. */
class NoopCompactGlanceWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val dark = WidgetTheme.isDark(context)
        provideContent { WidgetFrame(dark) { Scores(context, stored(context), dark) } }
    }
}

/** Live heart rate with the last hour's range. */
class HrGlanceWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val dark = WidgetTheme.isDark(context)
        provideContent {
            val snap = stored(context)
            WidgetFrame(dark) {
                Big(hrText(context, snap) ?: "--", dark)
                if (snap.hrSeries.isNotEmpty()) {
                    Line("${snap.hrSeries.minOf { it.bpm }}–${snap.hrSeries.maxOf { it.bpm }}", dark)
                }
            }
        }
    }
}

/** Today's stress (0..3): the newest scored level and the day's average. */
class StressGlanceWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val dark = WidgetTheme.isDark(context)
        provideContent {
            val levels = stored(context).stressSeries.mapNotNull { it.level }
            WidgetFrame(dark) {
                Line(context.getString(R.string.nav_stress), dark)
                Big(levels.lastOrNull()?.let { fmt(it) } ?: "--", dark)
                if (levels.isNotEmpty()) Line("Ø ${fmt(levels.average())}", dark)
            }
        }
    }
}

/** Hosts [HrGlanceWidget]. */
class HrWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HrGlanceWidget()
}

/** Hosts [NoopCompactGlanceWidget]. */
class NoopCompactWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NoopCompactGlanceWidget()
}

/** The stored snapshot, read in the content so that each redraw the store asks for reads it again. */
@Composable
private fun stored(context: Context): WidgetSnapshot {
    WidgetSnapshotStore.redraws.intValue
    return WidgetSnapshotStore.load(context)
}

private fun fmt(v: Double) = String.format(Locale.US, "%.1f", v)

private fun hrText(context: Context, snap: WidgetSnapshot): String? =
    snap.heartRate?.let { context.getString(R.string.widget_hr_format, it) + if (snap.heartRateStale) " ·" else "" }

@Composable
private fun WidgetFrame(dark: Boolean, content: @Composable () -> Unit) {
    Column(GlanceModifier.fillMaxSize().background(if (dark) Color(0xFF15181C) else Color.White).padding(8.dp)) { content() }
}

@Composable
private fun Scores(context: Context, snap: WidgetSnapshot, dark: Boolean) {
    Row {
        listOf(
            R.string.today_metric_charge to snap.recoveryPct,
            R.string.today_metric_rest to snap.restPct,
            R.string.today_metric_effort to snap.effortPct,
        ).forEach { (label, v) ->
            Column(GlanceModifier.padding(end = 8.dp)) {
                Big(v?.toString() ?: "--", dark)
                Line(context.getString(label), dark)
            }
        }
    }
}

@Composable
private fun Big(text: String, dark: Boolean) =
    Text(text, style = TextStyle(color = ColorProvider(ink(dark)), fontSize = 22.sp, fontWeight = FontWeight.Bold))

@Composable
private fun Line(text: String, dark: Boolean) =
    Text(text, style = TextStyle(color = ColorProvider(ink(dark)), fontSize = 12.sp))

private fun ink(dark: Boolean) = if (dark) Color(0xFFEDEFF2) else Color(0xFF15181C)

