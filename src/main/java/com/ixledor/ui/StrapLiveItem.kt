/*
 * Renders the live-strap data-source card inside a lazy list. It picks a status text and tone from
 * the three LiveState flags, shows them in a StatePill, and then lays out a row with the broadcast
 * title, its description and a Switch. Reading live.value and strapHrBroadcast.value during
 * composition means a change to either state redraws the card. Switch changes go to a
 * BroadcastHrToggle built from puffinExperiment, vm and strapHrBroadcast.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.ixledor.R
import com.ixledor.ble.LiveState
import com.ixledor.ble.PuffinExperiment

/** The "Whoop strap live (BLE)" SourceCard -- the live strap
 *  bond state and the band-broadcast toggle. */
internal class StrapLiveItem(
    private val live: State<LiveState>,
    private val strapHrBroadcast: MutableState<Boolean>,
    private val puffinExperiment: PuffinExperiment,
    private val vm: AppViewModel,
) {
    /**
     * Each call builds the whole card body again from the current state values; no state is held
     * between calls.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The title and subtitle come from string resources, while the status texts below are
        // fixed English literals.
        SourceCard(
            uiString(R.string.l10n_data_sources_screen_whoop_strap_live_ble_217f7df6),
            Icons.Filled.Bluetooth,
            uiString(R.string.data_sources_whoop_live_subtitle),
        ) {
            // Plain-English bond state, derived from the three live signals.
            val (strapStatus, strapTone) = when {
                // The branches are tested from the top down, so encryptedBond set to true gives
                // the Positive state whatever the other two flags hold.
                live.value.encryptedBond -> "Bonded, streaming." to StrandTone.Positive
                // Reached only when encryptedBond is false; for example, bonded=true with
                // connected=false still gives this warning, because connected is not checked here.
                live.value.bonded -> "Live HR (not fully paired)" to StrandTone.Warning
                // Reached only when neither bond flag is set; all three flags false falls through
                // to the Critical branch.
                live.value.connected -> "Connected, pairing…" to StrandTone.Warning
                else -> "Not connected. Open Live to pair." to StrandTone.Critical
            }
            // The fourth argument is true only when connected and not bonded; for example,
            // connected=true, bonded=false and encryptedBond=true shows "Bonded, streaming." yet
            // still passes true, because this expression ignores encryptedBond.
            StatePill(
                strapStatus,
                strapTone,
                true,
                live.value.connected && !live.value.bonded,
            )
            // Research sub-toggle: the band's HR broadcast.
            val strapBroadcastTitle = uiString(R.string.raw_diag_broadcast_hr)
            // Both strings are resolved before the Row so the title can be reused as the Switch's
            // content description.
            val strapBroadcastDescription = uiString(
                R.string.data_sources_band_broadcast_description,
            )
            // The 16dp gap keeps the text apart from the switch, and vertical centring aligns the
            // switch with the two-line text block.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the width left after the Switch is
                // measured, so a long description wraps instead of pushing the switch out of the
                // row.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        strapBroadcastTitle,
                        style = NoopType.subhead,
                        color = Palette.textPrimary,
                    )
                    // The footnote style and tertiary colour set the description visually below
                    // the subhead title.
                    Text(
                        strapBroadcastDescription,
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }
                // The Switch has no visible text of its own, so the title is set as its content
                // description; changes go through BroadcastHrToggle rather than writing
                // strapHrBroadcast here.
                Switch(
                    checked = strapHrBroadcast.value,
                    onCheckedChange = BroadcastHrToggle(
                        puffinExperiment,
                        vm,
                        strapHrBroadcast,
                    ),
                    modifier = Modifier.semantics { contentDescription = strapBroadcastTitle },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Palette.surfaceBase,
                        checkedTrackColor = Palette.accent,
                        uncheckedThumbColor = Palette.textSecondary,
                        uncheckedTrackColor = Palette.surfaceInset,
                        uncheckedBorderColor = Palette.hairline,
                    ),
                )
            }
        }
    }
}
