/*
 * Shows a pill-shaped button labelled with the current bar scale, which opens a menu of four scale
 * options. The caller-owned sizeMenuOpen state links the two: tapping the row sets it true, and
 * choosing an option or dismissing the menu sets it false. A chosen scale is saved through
 * BottomBarStyleStore.setScale with the given context.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * The bottom-bar scale dropdown trigger plus its menu items.
 */
@Composable
internal fun SizeMenuBox(
    context: Context,
    sizeMenuOpen: MutableState<Boolean>,
) {
    // The Box lets the DropdownMenu position itself against the row it shares this box with.
    Box {
        // Clip comes before clickable so the touch area and ripple follow the rounded shape, and a
        // radius far larger than the row gives fully round ends.
        Row(
            modifier = Modifier.clip(RoundedCornerShape(999.dp)).clickable { sizeMenuOpen.value = true }
                .background(Palette.surfaceInset).padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label uses the same scaleLabel formatting as the menu items.
            Text(scaleLabel(BottomBarStyleStore.scale), color = Palette.textPrimary, style = NoopType.subhead)
            HealthYantraIcon(Icons.Filled.ArrowDropDown, tint = Palette.textSecondary)
        }
        // Tapping outside the menu resets sizeMenuOpen to false, so the row can open the menu
        // again.
        DropdownMenu(expanded = sizeMenuOpen.value, onDismissRequest = { sizeMenuOpen.value = false }) {
            // Only these four scales are offered, and picking one, e.g. 1.5f, saves it before
            // closing the menu.
            listOf(1f, 1.5f, 2f, 2.5f).forEach { s ->
                DropdownMenuItem(
                    text = { Text(scaleLabel(s), color = Palette.textPrimary, style = NoopType.subhead) },
                    onClick = {
                        BottomBarStyleStore.setScale(context, s)
                        sizeMenuOpen.value = false
                    },
                )
            }
        }
    }
}
