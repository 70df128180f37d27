/*
 * Lays out the marker detail body as a left-aligned column with 10dp gaps. The sparkline and trend
 * sentence read `numeric`, while the reference line reads `readings`, so the two lists are used
 * independently.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.data.LabMarkerRow

// The marker sheet body: sparkline, trend sentence, then the reference line when one exists.
@Composable
internal fun MarkerDetailContent(numeric: List<LabMarkerRow>, markerKey: String, unit: String, readings: List<LabMarkerRow>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // Sparkline over the numeric values; needs at least two points.
        val values = numeric.mapNotNull { it.value }
        // Rows with a null value are dropped before counting, so three rows with one null still
        // give two points and draw the chart.
        if (values.size > 1) {
            MiniSpark(values, Palette.metricCyan, Modifier.fillMaxWidth().height(64.dp))
        }
        Text(trendSentence(markerKey, numeric, unit), style = NoopType.subhead, color = Palette.textSecondary)
        // When no reference text is returned, the whole row, badge included, is left out.
        latestReferenceText(readings)?.let { ref ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                SourceBadge("from your report", Palette.textTertiary)
                Text(ref, style = NoopType.footnote, color = Palette.textSecondary)
            }
        }
    }
}
