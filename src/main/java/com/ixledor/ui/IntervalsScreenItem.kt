/*
 * Shows a settings block of three steppers, each bound to a mutable state that the caller owns. A
 * stepper's onChange writes the new value straight back into that state. The running flag is read
 * on every recomposition, both to lock the steppers and to decide whether the hint at the bottom
 * is shown.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

// Card with the work, rest and rounds steppers; editing is disabled while the timer runs.
@Composable

fun LazyItemScope.IntervalsConfigItem(

    workSeconds: MutableIntState,

    running: MutableState<Boolean>,

    restSeconds: MutableIntState,

    rounds: MutableIntState

) {

    NoopCard {

        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {

            Overline("Configure")

            // Work and rest both use 5..600 with a step of 5, so 30 moves to 35 or 25. The
            // onChange lambda is wrapped in remember so the same instance is passed on each
            // recomposition.
            ConfigStepper(

                label = uiString(com.ixledor.R.string.l10n_intervals_screen_work_00040bab), unit = "sec",

                value = workSeconds.intValue, range = 5..600, step = 5,

                color = Palette.effortColor, enabled = !running.value,

                onChange = remember { { value: Int -> workSeconds.intValue = value } }

            )

            Divider()

            ConfigStepper(

                label = uiString(com.ixledor.R.string.l10n_intervals_screen_rest_b79e5f48), unit = "sec",

                value = restSeconds.intValue, range = 5..600, step = 5,

                color = Palette.restColor, enabled = !running.value,

                onChange = remember { { value: Int -> restSeconds.intValue = value } }

            )

            Divider()

            // Rounds moves one at a time within 1..30, and its unit is null.
            ConfigStepper(

                label = uiString(com.ixledor.R.string.l10n_intervals_screen_rounds_ceeac4ac), unit = null,

                value = rounds.intValue, range = 1..30, step = 1,

                color = Palette.textPrimary, enabled = !running.value,

                onChange = remember { { value: Int -> rounds.intValue = value } }

            )

            // This hint uses the same running.value test that disables all three steppers, so it
            // appears exactly while editing is blocked.
            if (running.value) Text(uiString(com.ixledor.R.string.l10n_intervals_screen_pause_to_change_work_rest_or_f54f9cc5),

                style = NoopType.footnote,

                color = Palette.textTertiary)

        }

    }

}
