/*
 * Draws the capture status panel from shared state holders: recording time and IMU coverage for
 * the active session, band connection, history backfill progress, sensor sample age and realtime
 * IMU packet counts. Each line reads its holder's value during composition, so a change to any
 * holder redraws the panel. The caller keeps the holders current, including the clock and the
 * per-session stats map.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.GroundTruthImuStatus
import com.ixledor.ble.LiveState
import com.ixledor.testcentre.GroundTruthCollector

internal class GroundTruthCollectorStatusContent(
    private val sessions: MutableState<List<GroundTruthCollector.SessionSummary>>,
    private val captureStats: MutableState<Map<String, GroundTruthCollector.CaptureStats>>,
    private val nowMs: MutableState<Long>,
    private val live: State<LiveState>,
    private val latestSensorTs: MutableState<Long?>,
    private val imuStatus: State<GroundTruthImuStatus>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Status panel
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Takes the first session flagged active. Its stats come from the map by its id and
            // are null if not yet loaded, which hides the coverage line.
            val active = sessions.value.firstOrNull { it.active }
            val activeStats = active?.let { captureStats.value[it.id] }
            val status = if (active == null) {
                stringResource(R.string.ground_truth_capture_status)
            } else {
                // Elapsed time is the shared clock minus the session start, so a clock of 90000
                // and a start of 30000 pass 60000. It advances only as the clock state is updated.
                stringResource(R.string.ground_truth_recording, formatDuration(nowMs.value - active.startedAtMs))
            }
            Text(
                status,
                style = NoopType.headline,
                color = Palette.textPrimary,
            )
            activeStats?.let { stats ->
                Text(
                    stringResource(R.string.ground_truth_imu_coverage, formatBytes(stats.bytes), coverageText(stats)),
                    style = NoopType.body,
                    color = if (stats.coveredSeconds > 0) Palette.statusPositive else Palette.textSecondary,
                )
            }
            // Band connection: paired, pairing, searching or disconnected.
            val bandLine = when {
                // Order matters: connected and bonded is checked first, then connected alone, then
                // scanning, so a connected band never shows as searching.
                live.value.connected && live.value.bonded -> R.string.ground_truth_band_connected_paired
                live.value.connected -> R.string.ground_truth_band_connected_pairing
                live.value.scanning -> R.string.ground_truth_band_searching
                else -> R.string.ground_truth_band_disconnected
            }
            Text(
                stringResource(bandLine),
                style = NoopType.body,
                color = if (live.value.connected) Palette.statusPositive else Palette.statusCritical,
            )
            // History backfill: chunks so far while running, otherwise when it last completed.
            val history = when {
                live.value.backfilling -> stringResource(
                    R.string.ground_truth_history_running,
                    live.value.syncChunksThisSession,
                )
                // lastSyncAt is multiplied by 1000 before formatting, so it is taken as seconds. A
                // running backfill takes priority over it.
                live.value.lastSyncAt != null -> stringResource(
                    R.string.ground_truth_history_completed,
                    diagnosticTime(live.value.lastSyncAt!! * 1000L),
                )
                else -> stringResource(R.string.ground_truth_history_none)
            }
            Text(
                history,
                style = NoopType.body,
                color = Palette.textSecondary,
            )
            // Age of the newest sensor sample (timestamp in seconds).
            val latest = latestSensorTs.value
            // A null timestamp falls back to the "none" string instead of an age.
            Text(
                latest?.let { stringResource(R.string.ground_truth_sensors_behind, diagnosticAge(it * 1000L)) }
                    ?: stringResource(R.string.ground_truth_sensors_none),
                style = NoopType.caption,
                color = Palette.textSecondary,
            )
            // The last-packet fragment is an empty string when there is no packet time. Unlike the
            // sensor line, lastPacketAtMs is passed through unscaled. The colour turns positive
            // once any packet is counted.
            Text(
                stringResource(
                    R.string.ground_truth_realtime_imu,
                    imuStatus.value.note,
                    imuStatus.value.packets,
                    imuStatus.value.bytes,
                    imuStatus.value.lastPacketAtMs?.let { stringResource(R.string.ground_truth_realtime_last, diagnosticAge(it)) }.orEmpty(),
                ),
                style = NoopType.body,
                color = if (imuStatus.value.packets > 0) Palette.statusPositive else Palette.textSecondary,
            )
        }
    }
}
