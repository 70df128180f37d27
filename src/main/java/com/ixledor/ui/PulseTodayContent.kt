/*
 * Builds the scrollable home screen from values the caller has already loaded: the daily metric,
 * connection and sync flags, live heart rate, heart-rate buckets, battery state and the bar data
 * for the metric cards. The function keeps only two pieces of Compose state, the scroll position
 * and a remembered recovery-ring draw block. Every click wired up here is passed to a callback
 * parameter, and each callback defaults to a no-op. Data moves from top to bottom: `day` drives
 * the greeting subtitle, the date header, the recovery ring and the sleep and strain values. The
 * device flags and battery values feed the device row, and `buckets` decides whether the
 * heart-rate card shows placeholder text or a drawn trace. The `preview` flag replaces
 * clock-dependent and data-dependent wording with fixed text, adds a sample-data pill and hides
 * the details link.
 */
package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BatteryChargingFull
import androidx.compose.material.icons.outlined.BatteryStd
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material.icons.outlined.DirectionsRun
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixledor.R
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrBucket
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The today screen: header, greeting, coach and device cards, recovery, sleep,
 * strain and heart rate sections, and quick actions.
 */
@Composable
internal fun PulseTodayContent(
    day: DailyMetric?,
    connected: Boolean,
    scanning: Boolean,
    backfilling: Boolean,
    heartRate: Int?,
    buckets: List<HrBucket>,
    onDevices: () -> Unit = {},
    onSettings: () -> Unit = {},
    onSleep: () -> Unit = {},
    onDetails: () -> Unit = {},
    onHeartRate: () -> Unit = {},
    preview: Boolean = false,
    sleepBars: List<Float> = emptyList(),
    strainBars: List<Float> = emptyList(),
    batteryPct: Double? = null,
    charging: Boolean? = null,
    batteryIncreasing: Boolean = false,
    deviceName: String? = null,
    onCoach: () -> Unit = {},
    onBriefSettings: () -> Unit = {},
    onSteps: () -> Unit = {},
    onPlan: () -> Unit = {},
    onReminders: () -> Unit = {},
) {
    // Read from the system clock once per composition. It is used for the "Today" comparison, as
    // the fallback date in the header and as the day passed to `heartRateTrace`. It only changes
    // when this function recomposes, so a screen left open past midnight keeps the old date until
    // then.
    val date = LocalDate.now()
    // The background is applied before `verticalScroll`, so it fills the viewport. The padding is
    // applied after it, so the padding is inside the scrolling content and scrolls with it.
    // `spacedBy(16.dp)` puts the gap only between sections that are actually emitted, so a hidden
    // coach block leaves no empty gap.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceBase)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp)
            .padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header row has the brand mark, a weighted title column that takes all the remaining
        // width, and the profile button at the far end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BrandMark(40.dp)
            Column(
                modifier = Modifier
                    .padding(start = 7.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text("AROGYANTRA", color = pulseInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text("by Example Labs", color = pulseMuted, fontSize = 11.sp)
            }
            // The circle is 48dp, which meets the usual minimum touch target while the icon inside
            // stays at 20dp. A tap calls `onSettings`.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(pulseSoft, CircleShape)
                    .clickable(onClick = onSettings),
                contentAlignment = Alignment.Center,
            ) {
                HealthYantraIcon(painterResource(R.drawable.fa_user), "Profile", Modifier.size(20.dp), pulseBlue)
            }
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 7.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // Hour ranges: 5–11 is morning, 12–17 is afternoon, and everything else is evening.
            // That means 4:30 at night also shows "Good evening". In preview the greeting is
            // fixed, so the output does not depend on the time of day.
            val greeting = if (preview) "Good morning" else when (LocalTime.now().hour) {
                in 5..11 -> "Good morning"
                in 12..17 -> "Good afternoon"
                else -> "Good evening"
            }
            Text(greeting, color = pulseInk, fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp)
            // The subtitle depends only on whether `day` has a recovery value. A day with sleep or
            // strain data but no recovery still gets the "get to know" text.
            Text(
                if (day?.recovery != null) "Your body, in balance." else "Get to know your daily rhythm.",
                modifier = Modifier.padding(top = 5.dp),
                color = pulseMuted,
                fontSize = 15.sp,
            )
        }

        // Receives the same `day` and `heartRate` as the cards below. It reuses `onSleep`,
        // `onDetails` and `onHeartRate`, so its taps lead to the same destinations as the sleep,
        // recovery and heart-rate cards.
        HealthYantraBodyOverview(day, heartRate, onSleep, onDetails, onHeartRate)

        // The whole coach block (the action row plus the brief card) is shown or hidden together,
        // based on `BottomBarStyleStore.coachEnabled` as read during this composition.
        if (BottomBarStyleStore.coachEnabled) {
            PulseHomeAction(
                title = "Ask Coach",
                detail = "Diet, workouts and wellness, with your context.",
                icon = R.drawable.fa_comments,
                onClick = onCoach,
            )
            // Tapping anywhere on the card, and the "Generate now" button, both call `onCoach`. No
            // separate generate callback exists here.
            PulseCard(modifier = Modifier.fillMaxWidth(), onClick = onCoach) {
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(9.dp),
                    ) {
                        PulseBadge(Icons.Outlined.WbSunny, size = 32)
                        Text("Morning brief", color = pulseInk, style = NoopType.headline)
                    }
                    Text(
                        "Open Coach for your daily summary. Generate a brief or set a reminder in brief settings.",
                        color = pulseMuted,
                        style = NoopType.subhead,
                    )
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each button gets `weight(1f)`, so the two split the row evenly.
                        // `heightIn(min = 48.dp)` keeps both tappable even when their labels wrap.
                        TextButton(
                            onClick = onCoach,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp),
                        ) { Text("Generate now") }
                        TextButton(
                            onClick = onBriefSettings,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp),
                        ) { Text("Open brief settings") }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(pulseSoft, RoundedCornerShape(14.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            PulseBadge(Icons.Outlined.Bluetooth)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                // The title is chosen by `homeDeviceTitle` from the device name and the connected
                // and scanning flags.
                Text(
                    homeDeviceTitle(deviceName, connected, scanning),
                    color = pulseInk,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // While a backfill runs, the sync message replaces the management hint, whether or
                // not the device is connected.
                Text(
                    if (backfilling) "Syncing your history…" else "Manage sources, permissions and sync.",
                    color = pulseMuted,
                    fontSize = 11.sp,
                )
                // The battery line only appears when connected. When disconnected, any
                // `batteryPct` or `charging` values passed in are ignored.
                if (connected) {
                    // Only finite values from 0 to 100 inclusive are shown. `toInt()` truncates,
                    // so 87.9 becomes "87% battery". Null, NaN or 120.0 all give "Battery
                    // unavailable".
                    val percentLabel = batteryPct
                        ?.takeIf { it.isFinite() && it in 0.0..100.0 }
                        ?.let { "${it.toInt()}% battery" }
                        ?: "Battery unavailable"
                    // An explicit charging flag always wins. `batteryIncreasing` is only consulted
                    // when `charging` is null. Example: `charging = false` with `batteryIncreasing
                    // = true` shows "Not charging".
                    val chargingLabel = when (charging) {
                        true -> "Charging"
                        false -> "Not charging"
                        null -> if (batteryIncreasing) {
                            "Battery increasing"
                        } else {
                            "Charging status unavailable"
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The charging icon appears only when `charging == true`. A null flag
                        // shows the standard icon even when the label says the battery is
                        // increasing.
                        val batteryIcon = if (charging == true) {
                            Icons.Outlined.BatteryChargingFull
                        } else {
                            Icons.Outlined.BatteryStd
                        }
                        HealthYantraIcon(batteryIcon, null, Modifier.size(14.dp), pulseBlue)
                        Text(
                            "$percentLabel · $chargingLabel",
                            color = pulseMuted,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
            // The label switches between "Manage" and "Connect", but both call `onDevices`.
            Button(
                onClick = onDevices,
                modifier = Modifier.heightIn(min = 48.dp),
                shape = RoundedCornerShape(9.dp),
                colors = ButtonDefaults.buttonColors(containerColor = pulseBlue),
                contentPadding = PaddingValues(horizontal = 13.dp),
            ) {
                Text(if (connected) "Manage" else "Connect", fontSize = 12.sp)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 3.dp, bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The comparison is a plain string match against `LocalDate.toString()`, which is ISO
            // `yyyy-MM-dd`. A `day.day` for today in any other format is labelled "Latest
            // summary". No data at all counts as "Today".
            Text(
                text = if (day == null || day.day == date.toString()) {
                    "Today"
                } else {
                    "Latest summary"
                },
                modifier = Modifier.weight(1f),
                color = pulseInk,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            // If `day.day` can't be parsed as an ISO date, `runCatching` falls back to today. A
            // malformed date therefore shows today's date next to a "Latest summary" title.
            val shownDate = runCatching { LocalDate.parse(day?.day ?: date.toString()) }.getOrDefault(date)
            // `ofPattern` without a locale uses the default locale, so day and month names follow
            // the device language.
            Text(
                shownDate.format(DateTimeFormatter.ofPattern("EEE, d MMM")),
                color = pulseMuted,
                fontSize = 11.sp,
            )
        }

        // `heightIn(min = 116.dp)` lets the card grow when text scales, but never shrink below the
        // 88dp ring plus padding.
        PulseCard(modifier = Modifier.fillMaxWidth().heightIn(min = 116.dp), onClick = onDetails) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                Box(Modifier.size(88.dp), contentAlignment = Alignment.Center) {
                    // `remember(day)` keeps the draw lambda built by `recoveryRing` until `day`
                    // changes by equality. This avoids rebuilding the lambda on unrelated
                    // recompositions, such as heart-rate updates.
                    Canvas(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(5.dp),
                        onDraw = remember(day) { recoveryRing(day) },
                    )
                    // Recovery is truncated, not rounded: 72.6 shows as "72%".
                    Text(
                        day?.recovery?.let { "${it.toInt()}%" } ?: "—",
                        color = pulseInk,
                        fontSize = 27.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1f)) {
                    Text("Recovery", color = pulseInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    // The branches are checked in order, so preview text wins even when real
                    // recovery data is present.
                    Text(
                        when {
                            preview -> "Ready for your day."
                            day?.recovery != null -> "Your daily recovery estimate."
                            else -> "Waiting for your first night."
                        },
                        modifier = Modifier.padding(top = 6.dp),
                        color = pulseMuted,
                        fontSize = 12.sp,
                    )
                }
            }
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Minutes are truncated to whole minutes and then split. For example, 455.7 becomes
            // 455, which shows as "7h 35m" (455 / 60 = 7, 455 % 60 = 35).
            val sleepValue = day?.totalSleepMin?.let { "${it.toInt() / 60}h ${it.toInt() % 60}m" } ?: "—"
            PulseMetricCard(
                title = "Sleep",
                icon = Icons.Outlined.Bedtime,
                value = sleepValue,
                detail = "View sleep details",
                modifier = Modifier.weight(1f),
                onClick = onSleep,
                bars = sleepBars,
            )
            // `"%.1f".format` uses the default locale, so 12.34 shows as "12.3" in some locales
            // and "12,3" in others. This card reuses `onDetails` rather than a separate activity
            // callback.
            PulseMetricCard(
                title = "Strain",
                icon = Icons.Outlined.DirectionsRun,
                value = day?.strain?.let { "%.1f".format(it) } ?: "—",
                detail = "View activity details",
                modifier = Modifier.weight(1f),
                onClick = onDetails,
                bars = strainBars,
            )
        }

        // The card height is fixed at 156dp. The chart or placeholder takes `weight(1f)` of
        // whatever space the header and axis rows leave.
        PulseCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(156.dp),
            onClick = onHeartRate,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    PulseBadge(Icons.Outlined.FavoriteBorder, size = 30)
                    Text("Heart rate", color = pulseInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.weight(1f))
                    // The number comes from the live `heartRate` parameter, not from `buckets`, so
                    // it can show a value while the chart is still empty, and the reverse.
                    Text(heartRate?.let { "$it bpm" } ?: "— bpm", color = pulseInk, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                // The placeholder uses the same `weight(1f)` as the chart, so the axis labels stay
                // pinned at the bottom in both states.
                if (buckets.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "Your heart rate will appear after syncing.",
                            color = pulseMuted,
                            fontSize = 12.sp,
                        )
                    }
                } else {
                    // The draw lambda is rebuilt on each recomposition, and it is given today's
                    // date rather than the date of `day`.
                    Canvas(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 15.dp, bottom = 8.dp),
                        onDraw = heartRateTrace(date, buckets),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The five fixed labels are spread by `SpaceBetween`, so the first and last
                    // "12 AM" sit at the two edges of the card.
                    for (label in listOf("12 AM", "6 AM", "12 PM", "6 PM", "12 AM")) {
                        Text(label, color = pulseMuted, fontSize = 9.sp)
                    }
                }
            }
        }

        // Shown full width. `onSteps` is its only link to the rest of the app.
        PulseHomeAction(
            title = "Steps",
            detail = "Daily and weekly history from your available sources.",
            icon = R.drawable.fa_person_walking,
            onClick = onSteps,
        )

        // Both actions get `weight(1f)`, so they split the row evenly whatever their text length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PulseHomeAction(
                title = "Weekly plan",
                detail = "Your wellness goals",
                icon = R.drawable.fa_calendar_check,
                onClick = onPlan,
                modifier = Modifier.weight(1f),
            )
            PulseHomeAction(
                title = "Alarms & reminders",
                detail = "Manage your alerts",
                icon = R.drawable.fa_bell,
                onClick = onReminders,
                modifier = Modifier.weight(1f),
            )
        }

        // Takes no parameters, so nothing in this function's state affects it.
        HealthYantraWellnessEntry()

        // The pill is centred by `align` from the enclosing column scope. It is the only visible
        // marker that the screen is showing sample data.
        if (preview) {
            Text(
                "Preview • sample data",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .background(pulseSoft, RoundedCornerShape(20.dp))
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                color = pulseMuted,
                fontSize = 11.sp,
            )
        }

        // The link is hidden in preview. `onDetails` can still be reached from the recovery card
        // and the strain card.
        if (!preview) {
            TextButton(onClick = onDetails, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("Open full health details")
            }
        }
    }
}
