package com.ixledor.ui

import androidx.compose.runtime.Composable

// The rows of the "More" section: Coach (only when enabled in
// BottomBarStyleStore), Settings, Devices.
@Composable
internal fun MoreRows(onNavigate: (String) -> Unit) {
    // When coachEnabled is false, no Coach row is emitted and Settings becomes the first row.
    if (BottomBarStyleStore.coachEnabled) MoreRow(Destination.Coach, onClick = { onNavigate(Destination.Coach.route) })
    MoreRow(Destination.Settings, onClick = { onNavigate(Destination.Settings.route) })
    MoreRow(Destination.Devices, onClick = { onNavigate(Destination.Devices.route) })
}
