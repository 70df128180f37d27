/*
 * Draws one status row inside a lazy list: a pill for the current phase, a pill for the bond flag,
 * and a close button at the far end. Because phaseState.value is read inside the composable, the
 * row recomposes when the phase changes. The bonded flag is fixed when the class is built.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HrvStatusRowContent(
    private val bonded: Boolean,
    private val onClose: () -> Unit,
    private val phaseState: MutableState<HrvPhase>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Any phase other than Idle, Capturing or Done draws no pill, but the 8 dp spacer
            // after it still appears.
            when (phaseState.value) {
                HrvPhase.Idle -> StatePill("Ready", StrandTone.Neutral)
                HrvPhase.Capturing -> StatePill("Capturing", StrandTone.Accent, pulsing = true)
                HrvPhase.Done -> StatePill("Reading complete", StrandTone.Positive)
                else -> Unit
            }
            Spacer(Modifier.width(8.dp))
            if (bonded) {
                StatePill("Strap live", StrandTone.Positive)
            } else {
                StatePill("Not connected", StrandTone.Warning)
            }
            // Weight 1 takes all the leftover width, which pushes the close button to the end of
            // the row.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, contentDescription = "Close")
            }
        }
    }
}
