package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Content of the offline scan-and-connect button: a Bluetooth icon and a
// single-line label that reads "Searching…" while a scan is running.
@Composable
internal fun RowScope.OfflineConnectCalloutButtonContent(
	scanning: Boolean,
) {
	// Padding comes after size, so the 4dp end gap sits inside the 18dp box and the icon draws
	// 14dp wide.
	HealthYantraIcon(
		Icons.Filled.Bluetooth,
		contentDescription = null,
		modifier = Modifier
			.size(18.dp)
			.padding(end = 4.dp),
	)
	// With wrapping off and Clip, a narrow button cuts the label instead of adding a line.
	Text(
		if (scanning) {
			"Searching…"
		} else {
			"Scan & Connect"
		},
		style = NoopType.captionNumber,
		overflow = TextOverflow.Clip,
		softWrap = false,
		maxLines = 1,
	)
}
