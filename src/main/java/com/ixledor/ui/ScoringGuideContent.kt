/*
 * Shows the scoring guide: a close button, an intro card, and one card per score section with its
 * label, explanation and sample number. The wrapper turns a shown flag into a close callback that
 * sets the flag to false.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** The scoring guide with its close callback; closing clears [showScoringGuide]. */
@Composable
internal fun ScoringGuideContent(showScoringGuide: MutableState<Boolean>) {
    // Remembered so the same lambda is passed on every recomposition; it writes to the
    // MutableState it captured on first composition.
    val onClose = remember { { showScoringGuide.value = false } }
    ScoringGuideScreen(onClose)
}

/** What each score says and what it is worked out from. */
private fun ScoreSection.explanation(): String = when (this) {
    ScoreSection.CHARGE -> "How ready your body is today, from last night's heart-rate variability and resting heart rate against your own baseline."
    ScoreSection.EFFORT -> "The cardio load of your day, built from the time your heart rate spends in its zones."
    ScoreSection.REST -> "How well you slept: the sleep you got against what your body needed, and how it was spread over the stages."
}

/** The scoring guide: the intro of the three scores, then one card per score with a sample reading. */
@Composable
internal fun ScoringGuideScreen(onClose: () -> Unit) {
    ScreenScaffold(title = "Scoring guide") {
        // TopEnd puts the close button at the top right, above the cards.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
            IconButton(onClick = onClose, content = scoringGuideCloseIcon)
        }
        NoopCard { scoringGuideIntro() }
        // The cards follow the enum's declaration order.
        ScoreSection.entries.forEach { section ->
            NoopCard(accent = section.accent) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // weight(1f) gives the text column all the width the sample number leaves, so
                    // a long explanation wraps and the number stays at the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(section.labelRes), style = NoopType.headline, color = Palette.textPrimary)
                        Text(section.explanation(), style = NoopType.footnote, color = Palette.textSecondary)
                    }
                    Text(section.sampleNumber, style = NoopType.bodyNumber, color = section.accent)
                }
            }
        }
    }
}
