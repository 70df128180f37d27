/*
 * Renders the double-tap settings block inside a lazy list as a section with a picker row and a
 * test row. The chosen action is read from doubleTapAction and changes go out through
 * viewModel.setDoubleTapAction; the picker only reports selections, and what it shows is whatever
 * that State holds. The section flag, the button and the status pill all read State values, so
 * they recompose when the action or the bond state changes.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixledor.R
import com.ixledor.ble.LiveState

/**
 * Double-tap the strap: picks the action the strap's single double-tap gesture triggers on this
 * device, with a test button and the strap's bond state.
 */
@Composable
internal fun LazyItemScope.AutomationsDoubleTapItem(
    doubleTapAction: State<DoubleTapAction>,
    viewModel: AppViewModel,
    live: State<LiveState>,
) {
    // The fourth argument marks the section active exactly when the action is not NONE.
    SettingsSection(
        Icons.Filled.TouchApp, uiString(R.string.l10n_automations_screen_double_tap_8d2f1646),
        "Double-tap the strap to trigger an action on this device. " +
            "(The strap exposes a single double-tap gesture.)",
        doubleTapAction.value != DoubleTapAction.NONE,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                uiString(R.string.l10n_automations_screen_when_i_double_tap_a1f1e04d),
                color = Palette.textPrimary, style = NoopType.body,
            )
            // The weighted spacer pushes the picker to the row's end.
            Spacer(Modifier.weight(1f))
            DoubleTapActionPicker(
                doubleTapAction.value,
                onSelect = { viewModel.setDoubleTapAction(it) },
            )
        }
        RowDivider()
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // DoubleTapActionTest(viewModel) runs during composition, and its result becomes the
            // click handler; the button is disabled under NONE, the same test as the section flag.
            OutlinedButton(
                onClick = DoubleTapActionTest(viewModel),
                enabled = doubleTapAction.value != DoubleTapAction.NONE,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.accent),
            ) { Text(uiString(R.string.l10n_automations_screen_test_now_e8447939)) }
            Spacer(Modifier.weight(1f))
            // Text and tone depend only on live.value.bonded: true gives "Strap bonded" with
            // Positive, false gives "Not connected" with Warning.
            StatePill(
                if (live.value.bonded) "Strap bonded" else "Not connected",
                if (live.value.bonded) StrandTone.Positive else StrandTone.Warning,
            )
        }
    }
}
