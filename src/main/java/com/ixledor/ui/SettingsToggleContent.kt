/*
 * Renders the notification settings switches: only when worn, all other apps, and quiet hours.
 * Each switch reads its Compose state for its checked value. Each writes back through a small
 * handler that sets that state and persists it through NotifPrefs. The quiet-hours start and end
 * chips appear only while quiet hours are on, and they use the same set-then-save handlers.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

internal class SettingsToggleContent(
    private val onlyWhenWorn: MutableState<Boolean>,
    private val context: Context,
    private val allOtherApps: MutableState<Boolean>,
    private val quietHoursEnabled: MutableState<Boolean>,
    private val quietStartMinutes: MutableState<Int>,
    private val quietEndMinutes: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A new handler is built on every recomposition. Each one holds only the context and one
        // state, so replacing it loses nothing.
        FormToggleRow(
            label = uiString(R.string.l10n_notifications_settings_screen_only_buzz_when_worn_6211cee3),
            subtitle = "Skip alerts when the strap is off your wrist.",
            checked = onlyWhenWorn.value,
            onChange = OnlyWhenWornToggle(context, onlyWhenWorn),
        )
        // Dividers go only between rows, so no divider follows the last visible row.
        RowDivider()
        FormToggleRow(
            label = uiString(R.string.l10n_notifications_settings_screen_all_other_apps_51a8af2c),
            subtitle = "Also buzz for apps that aren't in the lists above (e.g. BeReal). " +
                "Android doesn't let AROGYANTRA see every installed app, so this is how you cover the rest. " +
                "Can be chatty; quiet hours and \"only when worn\" still apply.",
            checked = allOtherApps.value,
            onChange = AllOtherAppsToggle(context, allOtherApps),
        )
        RowDivider()
        FormToggleRow(
            label = uiString(R.string.l10n_notifications_settings_screen_quiet_hours_706b24d0),
            subtitle = "Mute wrist alerts overnight.",
            checked = quietHoursEnabled.value,
            onChange = QuietHoursToggle(context, quietHoursEnabled),
        )
        // Reading quietHoursEnabled.value here subscribes this content to that state. Flipping the
        // switch therefore recomposes it and shows or hides the time row. Hiding the row keeps the
        // saved start and end values.
        if (quietHoursEnabled.value) {
            RowDivider()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(uiString(R.string.l10n_notifications_settings_screen_from_3f66052a), style = NoopType.body, color = Palette.textPrimary)
                // A picked time goes straight to state and prefs. Nothing checks that start is
                // before end, so a start of 1320 with an end of 420 is saved unchanged.
                TimeChip(quietStartMinutes.value, "Quiet hours start", QuietStartChange(context, quietStartMinutes))
                Text("to", style = NoopType.body, color = Palette.textSecondary)
                TimeChip(quietEndMinutes.value, "Quiet hours end", QuietEndChange(context, quietEndMinutes))
                // The weighted spacer takes the leftover width, which keeps the label and chips
                // packed at the start of the row.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
