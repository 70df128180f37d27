/*
 * Renders the today screen by collecting the view model's day, live-connection and active-device
 * flows into Compose state. It passes that state, with the caller's navigation callbacks, to
 * PulseTodayContent. A side effect reloads today's heart-rate buckets from the repository whenever
 * the day, sync progress, active strap or date changes.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixledor.data.HrBucket
import java.time.LocalDate

@Composable
fun PulseTodayScreen(
    viewModel: AppViewModel,
    onDevices: () -> Unit,
    onSettings: () -> Unit,
    onSleep: () -> Unit,
    onDetails: () -> Unit,
    onHeartRate: () -> Unit,
    onCoach: () -> Unit,
    onBriefSettings: () -> Unit,
    onSteps: () -> Unit,
    onPlan: () -> Unit,
    onReminders: () -> Unit,
) {
    val day by viewModel.today.collectAsStateWithLifecycle()
    val live by viewModel.live.collectAsStateWithLifecycle()
    val activeStrapId by viewModel.activeStrapIdFlow.collectAsStateWithLifecycle()
    val deviceName by viewModel.activeDeviceName.collectAsStateWithLifecycle()
    val activeIsWhoop by viewModel.activeIsWhoop.collectAsStateWithLifecycle()
    val activeIsOura by viewModel.activeIsOura.collectAsStateWithLifecycle()
    val ouraBattery by viewModel.ouraBatteryPct.collectAsStateWithLifecycle()

    // Heart-rate samples for the live sparkline: today's samples (local midnight to now) from
    // the merged source via [hrBucketsUnion], in 5-minute buckets. Refreshed on day + sync change.
    var hrTodayBuckets by remember { mutableStateOf<List<HrBucket>>(emptyList()) }
    val today = LocalDate.now()
    // The date is a key because each recomposition re-reads LocalDate.now(), so after midnight the
    // effect restarts with a new window and any load still in flight is cancelled.
    LaunchedEffect(day, live.lastSyncAt, live.syncChunksThisSession, activeStrapId, today) {
        // Clearing first stops the sparkline from showing another strap's or day's buckets while
        // the new query runs.
        hrTodayBuckets = emptyList()
        // When the collected id is still null, the view model's current strap id is used instead.
        val readStrapId = activeStrapId ?: viewModel.activeStrapId
        val fromSec = today.atStartOfDay(java.time.ZoneId.systemDefault())
            .toEpochSecond()
        val toSec = System.currentTimeMillis() / 1000
        hrTodayBuckets = viewModel.repo.hrBucketsUnion(readStrapId, fromSec, toSec, 300L)
    }

    // The first eleven arguments are positional, so their order must match PulseTodayContent's
    // parameter order.
    PulseTodayContent(
        day, live.connected, live.scanning, live.backfilling, live.heartRate,
        hrTodayBuckets, onDevices, onSettings, onSleep, onDetails, onHeartRate,
        deviceName = deviceName,
        onCoach = onCoach,
        onBriefSettings = onBriefSettings,
        onSteps = onSteps,
        onPlan = onPlan,
        onReminders = onReminders,
        batteryPct = LiveConsoleReadout
            .batteryPercent(
                activeIsWhoop,
                live.batteryPct,
                if (activeIsOura) ouraBattery else null
            )
            ?.toDouble(),
        // Charge state is only shown for WHOOP straps.
        charging = if (activeIsWhoop) live.charging else null,
        batteryIncreasing = activeIsWhoop && live.standardBatteryIncreasing
    )
}

/**
 * These are getters, so each read returns the palette's current value rather than one captured
 * once.
 */
internal val PulseBlue: Color get() = Palette.accent
private val PulseInk: Color get() = Palette.textPrimary
private val PulseMuted: Color get() = Palette.textSecondary
internal val PulseSoft: Color get() = Palette.surfaceInset
