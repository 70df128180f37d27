/*
 * Shows a card that opens a live heart-rate band session. It draws nothing while the beta flag
 * stored in LiveSessionPrefs is off.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Today's entry to a live heart-rate band session; shown only while the live sessions beta is on. */
@Composable
fun LiveSessionEntryCard(onOpen: () -> Unit) {
    val context = LocalContext.current
    // remember has no key, so the flag is read once while the card stays in composition. A change
    // takes effect only after the card leaves composition and comes back.
    if (!remember { LiveSessionPrefs.isEnabled(context) }) return
    NoopCard(borderColor = Palette.effortColor) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Overline("Live session · beta")
            Text("Hold your heart rate in a band, with cues on the strap.", style = NoopType.footnote, color = Palette.textSecondary)
            NoopButton("Start live session", icon = Icons.Filled.MonitorHeart, kind = NoopButtonKind.Primary, action = onOpen)
        }
    }
}
