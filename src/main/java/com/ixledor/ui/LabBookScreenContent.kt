/*
 * Renders the Lab Book header from three state holders shared with its caller. It reads the marker
 * list to build the count line, and it only writes the two flags: the info button sets the
 * disclaimer flag and the add button sets the editor flag. Because markers.value is read during
 * composition, a new list assigned by the caller recomposes the count. Nothing here sets either
 * flag back to false, so that is left to whoever reacts to them.
 */
package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.data.LabMarkerRow

/**
 * Header block of the Lab Book screen: marker count, privacy note, disclaimer button
 * and the add-reading action. State is hoisted by the outer composable; this only renders.
 */
internal class LabBookScreenContent(
    private val markers: MutableState<List<LabMarkerRow>>,
    private val showDisclaimer: MutableState<Boolean>,
    private val showEditor: MutableState<Boolean>,
) {

    /**
     * Declaring invoke as an operator lets a holder of this instance call it like a composable
     * function.
     */
    @Composable
    operator fun invoke() {
        // Stacks the header row, the note text and the add button with 12dp between each.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The clip comes before the background so the tinted square is painted with
                // rounded corners. Swapping them would fill the full square.
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(Palette.metricCyan.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative, so its description is null and the count text beside
                    // it carries the meaning.
                    HealthYantraIcon(
                        imageVector = Icons.AutoMirrored.Filled.MenuBook,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Palette.metricCyan,
                    )
                }
                // weight(1f) gives the text column all the width left after the two fixed-size
                // boxes, which pushes the info button to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        countLine(markers.value),
                        color = Palette.textPrimary,
                        style = NoopType.headline,
                    )
                    Text(
                        uiString(R.string.l10n_lab_book_screen_all_stays_on_this_phone_nothing_9a966c1c),
                        color = Palette.textTertiary,
                        style = NoopType.footnote,
                    )
                }
                // The clip comes before clickable so the press ripple stays inside the rounded
                // shape.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = remember { { showDisclaimer.value = true } })
                        .semantics {
                            // The role and description on the Box let accessibility services
                            // announce it as one button. The inner icon passes null, so it is not
                            // read a second time.
                            role = Role.Button
                            contentDescription = uiString(R.string.l10n_lab_book_screen_medical_disclaimer_70f96e60)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    HealthYantraIcon(
                        imageVector = Icons.Filled.Info,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Palette.textTertiary,
                    )
                }
            }
            Text(
                uiString(R.string.l10n_lab_book_screen_it_s_a_notebook_not_a_45835e98),
                color = Palette.textSecondary,
                style = NoopType.subhead,
            )
            // remember keeps the same click lambda across recompositions instead of creating a new
            // one on each pass.
            PrimaryActionButton("Add a reading", Icons.Filled.Add, onClick = remember { { showEditor.value = true } })
        }
    }
}
