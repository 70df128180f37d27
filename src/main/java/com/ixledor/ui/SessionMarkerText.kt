/*
 * Renders one marker as a single text line in a row, filling a string resource with its time, type
 * label and optional note.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixledor.R
import com.ixledor.testcentre.GroundTruthCollector

/** Compact display for the small marker labels attached to session cards. */
@Composable
fun RowScope.SessionMarkerText(marker: GroundTruthCollector.Marker) {
    // A blank marker text leaves the note slot as an empty string, so no suffix appears; only
    // non-blank text is wrapped in the note-suffix resource.
    Text(
        stringResource(
            R.string.ground_truth_marker_row,
            diagnosticTime(marker.atMs),
            markerTypeLabel(marker.type),
            marker.text.takeIf { it.isNotBlank() }
                ?.let { stringResource(R.string.ground_truth_marker_note_suffix, it) }
                .orEmpty()
        )
    )
}
