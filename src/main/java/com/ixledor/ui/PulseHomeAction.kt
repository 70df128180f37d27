package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.dp

// This file shows part 7 of the PulseTodayScreen top-level declarations. This part holds
// PulseHomeAction, a card-style row with a leading icon, a title, a chevron and a detail line.
// It uses these members from the other parts:
//   val pulseBlue: Color
//   private val pulseInk: Color
//   private val pulseMuted: Color
//   private fun PulseCard(modifier: Modifier, onClick: () -> Unit, content: @Composable () -> Unit)
@Composable
internal fun PulseHomeAction(
    title: String,
    detail: String,
    @DrawableRes icon: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // The minimum height is chained onto the caller's modifier, so it applies even when a custom
    // modifier is passed. A custom modifier replaces the default fillMaxWidth, though.
    PulseCard(
        modifier = modifier.heightIn(min = 88.dp),
        onClick = onClick,
    ) {
        // The padding sits inside the card, so the padded area is still part of the card that
        // receives onClick.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                HealthYantraIcon(painterResource(icon), null, Modifier.size(20.dp), tint = pulseBlue)
                // weight(1f) gives the title all width left after both icons, so a long title
                // wraps instead of pushing the chevron off the card's right edge.
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    style = NoopType.headline,
                    color = pulseInk,
                )
                HealthYantraIcon(Icons.Outlined.ChevronRight, null, Modifier.size(16.dp), tint = pulseMuted)
            }
            Text(
                detail,
                style = NoopType.subhead,
                color = pulseMuted,
            )
        }
    }
}
