/*
 * Shows the Today screen with hard-coded sample data, for screenshots. The activity first puts the
 * window into full-screen mode, then builds every sample input, then composes the Today content
 * above a static row of tabs. The "empty" extra switches all sample inputs to null or empty lists
 * together, so both states use the same layout. The window flags are set before setContent, and
 * hiding the bars is posted so that it runs once the decor view is attached.
 */
package com.ixledor.ui

import android.os.Bundle
import android.view.WindowInsets
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrBucket
import java.time.LocalDate
import java.time.ZoneId

/**
 * Renders PulseTodayContent with seeded sample data above a static copy of the
 * bottom navigation bar, for screenshots.
 *
 * Pass the boolean extra "empty" = true to show the empty state instead.
 */
class PulsePreviewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw into the display cutout and hide the system bars.
        @Suppress("DEPRECATION")
        window.attributes = window.attributes.also {
            it.layoutInDisplayCutoutMode =
                android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
        // Turning off decor fitting lets the content draw behind the system bars, so the light
        // background fills the whole display rather than stopping at inset edges.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Posting defers the hide until after the view is attached. The safe call means a null
        // insets controller leaves the bars visible without failing.
        window.decorView.post {
            window.insetsController?.hide(WindowInsets.Type.systemBars())
        }
        // The extra defaults to false, so a launch without it shows the filled-in state.
        val empty = intent.getBooleanExtra("empty", false)
        // Sample daily metric for today; none in the empty state.
        val demoToday = LocalDate.now()
        // Gives the epoch seconds of local midnight, which is the base time for every heart-rate
        // bucket below.
        val demoDay = demoToday.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        // The second argument is demoToday.toString(), which is the ISO yyyy-MM-dd form of today's
        // date. The other arguments are passed by position as shown.
        val resting = if (empty) null else DailyMetric(
            "preview", demoToday.toString(), 462.0, null, null, null, null, null,
            null, null, 82.0, 12.4,
        )
        // Sample heart-rate curve, one bucket every 40 minutes from the start of today.
        val demoCurve = listOf(64, 63, 62, 65, 60, 59, 61, 62, 64, 68, 63, 61,
            59, 62, 68, 80, 65, 67, 68, 67, 72, 98, 77, 72, 68, 75, 79, 90,
            71, 65, 66, 75, 64, 62, 64, 64)
        // The live reading is the last curve value, 64, so the number shown matches the end of the
        // chart.
        val demoBpm = if (empty) null else demoCurve.last()
        // Each index steps 2400 s, which is 40 minutes. The 36 values cover indices 0 to 35, so
        // the last bucket lands at demoDay + 84000 s, which is 23 h 20 m after midnight. Each
        // value fills all three numeric arguments of HrBucket.
        val series = if (empty) emptyList() else demoCurve.mapIndexed { i, v ->
            HrBucket(demoDay + i * 2400L, v.toDouble(), v.toDouble(), v.toDouble())
        }

        setContent {
            MaterialTheme {
                Column(
                    Modifier.fillMaxSize().background(Color(0xFFF5F8FC))
                ) {
                    // A weight of 1f gives this Box all the height left after the tab row is
                    // measured, which keeps the tab row pinned to the bottom.
                    Box(
                        Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The empty look comes only from null or empty data and connected = false.
                        PulseTodayContent(
                            day = resting,
                            connected = !empty,
                            scanning = false,
                            backfilling = false,
                            heartRate = demoBpm,
                            buckets = series,
                            preview = true,
                            sleepBars = if (empty) emptyList() else
                                listOf(0.4f, 0.7f, 1.0f, 0.8f, 0.5f, 0.9f, 0.7f, 1.0f, 0.7f, 0.4f,
                                    0.6f, 0.8f, 0.7f, 1.0f, 0.6f),
                            strainBars = if (empty) emptyList() else
                                listOf(0.10f, 0.10f, 0.15f, 0.30f, 0.60f, 0.70f, 0.40f, 0.20f,
                                    0.40f, 0.90f, 0.70f, 0.50f, 0.80f, 0.60f, 0.40f, 0.30f),
                        )
                    }
                    // Static copy of the bottom navigation: 5 icons with small labels,
                    // Today tinted as selected.
                    val items = buildList {
                        // Each Destination is paired with the label shown under its icon. The
                        // Insights tab is labelled "Journal".
                        addAll(listOf(
                            Destination.Today to "Today",
                            Destination.Trends to "Trends",
                            Destination.Insights to "Journal",
                            Destination.Devices to "Devices",
                            Destination.Settings to "Settings",
                        ))
                    }
                    // SpaceAround spreads the five columns evenly, and Top alignment keeps the
                    // icons level even if labels differ in height.
                    Row(
                        Modifier.fillMaxWidth().background(Color.White)
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each Pair is destructured into the destination, which is used for the
                        // icon and tint, and the label text.
                        items.forEach { (d, label) ->
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Only Today gets the accent colour, because this copy of the tab
                                // row has no selection state.
                                val c = if (d == Destination.Today) Color(0xFF246BFD)
                                        else Color(0xFF596B83)
                                // The content description is null because the Text below already
                                // gives the tab's name.
                                Icon(
                                    imageVector = pulseTabIcon(d), contentDescription = null,
                                    modifier = Modifier.size(22.dp), tint = c,
                                )
                                Text(label, color = c, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
