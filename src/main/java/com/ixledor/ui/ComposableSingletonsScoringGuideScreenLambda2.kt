/*
 * The scoring guide's intro block is held as a stored composable lambda. It lays out a column with
 * 14 dp gaps: an overline, body text in the secondary colour, then a row of legend dots.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ixledor.R

// Intro of the scoring guide: heading, explanation and a legend of the three scores.
internal val scoringGuideIntro: @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Overline(uiString(R.string.scoring_guide_three_scores))
        Text(
            text = uiString(R.string.scoring_guide_intro_body),
            color = Palette.textSecondary,
            style = NoopType.subhead,
        )
        // The call order CHARGE, EFFORT, REST sets the dots' order from left to right, with 16 dp
        // between them.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            LegendDot(ScoreSection.CHARGE)
            LegendDot(ScoreSection.EFFORT)
            LegendDot(ScoreSection.REST)
        }
    }
}
