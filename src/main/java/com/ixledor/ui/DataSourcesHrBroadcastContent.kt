/*
 * Renders the heart-rate broadcast section of the data sources screen: a status pill with a count
 * line while broadcasting is enabled (or an off pill otherwise), an optional status message, a
 * toggle row, and a warning caption while enabled. Every value is read from the passed State
 * holders, so the section recomposes as their owner updates them. The toggle never sets
 * broadcasting on directly: turning it on calls requestAdvertise, and turning it off calls
 * vm.setHrBroadcast(false).
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.LiveState

@Composable
internal fun DataSourcesHrBroadcastContent(hrBroadcast: State<Boolean>, hrBroadcastAdvertising: State<Boolean>, hrBroadcastSubscribers: State<Int>, live: State<LiveState>, hrBroadcastStatus: State<String?>, requestAdvertise: () -> Unit, vm: AppViewModel) {
    if (hrBroadcast.value) {
        // While enabled but not yet advertising, the pill reads "Starting…" in warning tone with
        // busy set. Once advertising is true, it switches to "Broadcasting", positive tone, not
        // busy.
        val label = if (hrBroadcastAdvertising.value) "Broadcasting" else "Starting…"
        val tone = if (hrBroadcastAdvertising.value) StrandTone.Positive else StrandTone.Warning
        StatePill(label = label, tone = tone, active = true, busy = !hrBroadcastAdvertising.value)
        // valueText takes the first case that matches. For example, 1 subscriber gives "1 device
        // reading" and 3 give "3 devices reading". With 0 subscribers and a live rate of 72 it
        // shows "Sharing 72 bpm · waiting for a device", and with no live rate it shows the
        // pairing prompt. The label shows the service id only while advertising, otherwise a dash.
        CountLine(
            label = if (hrBroadcastAdvertising.value) "Standard HR sensor (0x180D)" else "—",
            valueText = if (hrBroadcastSubscribers.value > 0) "${hrBroadcastSubscribers.value} ${if (hrBroadcastSubscribers.value == 1) "device" else "devices"} reading"
            else if (live.value.heartRate != null) "Sharing ${live.value.heartRate} bpm · waiting for a device"
            else "No live heart rate yet · open Live to pair your strap",
        )
    } else {
        StatePill(label = uiString(R.string.l10n_data_sources_screen_off_e3de5ab0), tone = StrandTone.Neutral, active = false)
    }
    // This message is outside the hrBroadcast check, so any non-null status stays visible even
    // when broadcasting is off.
    hrBroadcastStatus.value?.let {
        Text(text = it, color = Palette.statusWarning, style = NoopType.footnote)
    }
    // The switch shows hrBroadcast.value, not local state, so it flips only after the owner
    // changes that value.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    Text(text = uiString(R.string.l10n_data_sources_screen_broadcast_hr_from_this_phone_10e5605c), color = Palette.textPrimary, style = NoopType.subhead)
                    Text(text = uiString(R.string.l10n_data_sources_screen_acts_as_a_standard_bluetooth_heart_f8d13439), color = Palette.textTertiary, style = NoopType.footnote)
                }
            )
            Switch(
                hrBroadcast.value,
                onCheckedChange = { enabled ->
                    // Turning on goes through the advertise permission request first
                    if (enabled) requestAdvertise() else vm.setHrBroadcast(false)
                },
                modifier = Modifier.semantics { },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline
                )
            )
        }
    )
    // This caption uses the same hrBroadcast check as the top block, so the two appear and
    // disappear together. Its merged semantics let the icon, which has no description, and the
    // text read as one node.
    if (hrBroadcast.value) {
        Row(
            modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) { },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
            content = {
                HealthYantraIcon(
                    imageVector = Icons.Filled.SettingsInputAntenna,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Palette.statusWarning
                )
                Text(
                    text = uiString(R.string.l10n_data_sources_screen_broadcast_hr_is_on_your_strap_0ad5368a),
                    color = Palette.statusWarning,
                    style = NoopType.caption
                )
            }
        )
    }
}
