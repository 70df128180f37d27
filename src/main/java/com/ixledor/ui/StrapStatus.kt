package com.ixledor.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ixledor.R

/** The strap link's state in a few words; the strongest state first (encrypted bond, bond, link). */
internal fun strapStatusTitle(encryptedBond: Boolean, bonded: Boolean, connected: Boolean): String = when {
    encryptedBond -> "Paired"
    bonded -> "Live HR only"
    connected -> "Pairing…"
    else -> "Not connected"
}

internal fun strapTone(encryptedBond: Boolean, bonded: Boolean, connected: Boolean): StrandTone = when {
    encryptedBond -> StrandTone.Positive
    bonded || connected -> StrandTone.Warning
    else -> StrandTone.Critical
}

internal fun strapStatusDetail(encryptedBond: Boolean, bonded: Boolean, connected: Boolean, scanning: Boolean): String = when {
    encryptedBond -> "Bonded and streaming. History syncs in the background."
    bonded -> "Live heart rate flows, but the strap is not fully paired, so history may not sync."
    connected -> "Connected; pairing with the strap."
    scanning -> "Searching for your strap. Keep it close and awake."
    else -> "Not connected. Re-scan to find your strap."
}

/** Low battery in the critical colour, getting low in the warning one. */
internal fun batteryTone(pct: Double): StrandTone = when {
    pct < 15 -> StrandTone.Critical
    pct < 30 -> StrandTone.Warning
    else -> StrandTone.Positive
}

/** The HRV window pills: whole night or deep sleep. */
@Composable
internal fun HrvWindowSection(hrvWindow: State<HrvWindow>, onSelect: (HrvWindow) -> Unit) =
    SegmentedPillControl(
        options = listOf(HrvWindow.WHOLE_NIGHT, HrvWindow.DEEP_SLEEP),
        selected = hrvWindow.value,
        label = HrvWindowLabel,
        onSelect = onSelect,
    )

@Composable
internal fun DeepDataDisableCancelLabel() = Text(uiString(R.string.common_cancel))
