/*
 * Renders the units settings form as a column of labeled rows separated by dividers, ending with
 * an exponential effort switch and its caption. Each segmented row follows one path: picking an
 * option other than the current one writes the caller's shared state, saves it through NoopPrefs,
 * then emits a "units.changed" info event whose JSON payload names the setting kind and the
 * lowercased new value. Reselecting the current option does nothing. Distance and temperature are
 * held as raw name strings, the other settings as enum values.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.analytics.SkinTempDisplay

/**
 * The MutableState fields belong to the caller, which sees each change. distanceUnitSystem is a
 * plain value, so writing distanceSystemRaw only moves the distance highlight once the caller
 * recomputes this value from it and recomposes.
 */
internal class UnitsSettingsContent(
    private val unitSystem: MutableState<UnitSystem>,
    private val ctx: Context,
    private val distanceUnitSystem: UnitSystem,
    private val distanceSystemRaw: MutableState<String?>,
    private val temperatureRaw: MutableState<String?>,
    private val skinTempKind: MutableState<SkinTempDisplay.Kind>,
    private val effortScale: MutableState<EffortScale>,
    private val vm: AppViewModel
) {
    @Composable
    operator fun invoke() {
        Column {
            SettingsFormRow(
                label = uiString(R.string.units_body_measurements)
            ) {
                // Offers every UnitSystem entry in declaration order, labeled by its short text;
                // the distance row uses the same list.
                SegmentedControl(
                    options = UnitSystem.entries.toList(),
                    selected = unitSystem.value,
                    onSelect = { u ->
                        if (u != unitSystem.value) {
                            unitSystem.value = u
                            NoopPrefs.setUnitSystem(ctx, u)
                            // The payload is built by string templating, so an entry named ABC
                            // gives {"kind":"weight","to":"abc"}; the later rows use the kinds
                            // distance, temperature, skin_temp and effort_scale.
                            NoopEvents(ctx).emit(
                                "units.changed", "info", "app",
                                payloadJson = """{"kind":"weight","to":"${u.name.lowercase()}"}"""
                            )
                        }
                    },
                    modifier = Modifier.widthIn(min = 120.dp),
                    label = { it.short }
                )
            }
            SettingsRowDivider()
            // Distance system, kept separate from the body measurement units.
            SettingsFormRow(
                label = uiString(R.string.units_exercise_distance_pace)
            ) {
                SegmentedControl(
                    options = UnitSystem.entries.toList(),
                    selected = distanceUnitSystem,
                    onSelect = { u ->
                        if (u != distanceUnitSystem) {
                            // Stores the entry name rather than the enum; the selection and the
                            // change check both read distanceUnitSystem, not this string.
                            distanceSystemRaw.value = u.name
                            NoopPrefs.setDistanceSystem(ctx, u)
                            NoopEvents(ctx).emit(
                                "units.changed", "info", "app",
                                payloadJson = """{"kind":"distance","to":"${u.name.lowercase()}"}"""
                            )
                        }
                    },
                    modifier = Modifier.widthIn(min = 120.dp),
                    label = { it.short }
                )
            }
            SettingsRowDivider()
            // Temperature, kept separate from the body measurement units.
            SettingsFormRow(
                label = uiString(R.string.l10n_settings_screen_temperature_0a9062a9)
            ) {
                // Null, or a stored string matching no entry name, falls back to DEFAULT: valueOf
                // throws for unknown names and runCatching turns that into null. valueOf is
                // case-sensitive, so a lowercased copy of a valid name also falls back.
                val temperature = temperatureRaw.value?.let { runCatching { TemperatureUnit.valueOf(it) }.getOrNull() }
                    ?: TemperatureUnit.DEFAULT
                SegmentedControl(
                    options = TemperatureUnit.entries.toList(),
                    selected = temperature,
                    onSelect = { u ->
                        if (u != temperature) {
                            // The check compares against the parsed value, so if the stored string
                            // is unreadable and DEFAULT is picked, nothing is written or emitted
                            // and the unreadable string stays.
                            temperatureRaw.value = u.name
                            NoopPrefs.setTemperatureUnit(ctx, u)
                            NoopEvents(ctx).emit(
                                "units.changed", "info", "app",
                                payloadJson = """{"kind":"temperature","to":"${u.name.lowercase()}"}"""
                            )
                        }
                    },
                    modifier = Modifier.widthIn(min = 160.dp),
                    label = { it.short }
                )
            }
            SettingsRowDivider()
            // Skin temperature display kind.
            SettingsFormRow(
                label = uiString(R.string.l10n_settings_screen_skin_temperature_fc103030)
            ) {
                // Uses each kind's full label rather than a short form, hence the wider 200 dp
                // minimum.
                SegmentedControl(
                    options = SkinTempDisplay.Kind.entries.toList(),
                    selected = skinTempKind.value,
                    onSelect = { k ->
                        if (k != skinTempKind.value) {
                            skinTempKind.value = k
                            NoopPrefs.setSkinTempDisplay(ctx, k)
                            NoopEvents(ctx).emit(
                                "units.changed", "info", "app",
                                payloadJson = """{"kind":"skin_temp","to":"${k.name.lowercase()}"}"""
                            )
                        }
                    },
                    modifier = Modifier.widthIn(min = 200.dp),
                    label = { it.label }
                )
            }
            SettingsRowDivider()
            // Effort scale.
            SettingsFormRow(
                label = uiString(R.string.l10n_settings_screen_effort_scale_81afa9ef)
            ) {
                // Labels come from shortLabel; this row gets the widest minimum, 240 dp.
                SegmentedControl(
                    options = EffortScale.entries.toList(),
                    selected = effortScale.value,
                    onSelect = { s ->
                        if (s != effortScale.value) {
                            effortScale.value = s
                            NoopPrefs.setEffortScale(ctx, s)
                            NoopEvents(ctx).emit(
                                "units.changed", "info", "app",
                                payloadJson = """{"kind":"effort_scale","to":"${s.name.lowercase()}"}"""
                            )
                        }
                    },
                    modifier = Modifier.widthIn(min = 240.dp),
                    label = { it.shortLabel }
                )
            }
            SettingsRowDivider()
            // The remembered state is seeded from vm.dayCycleMode once, on first composition;
            // remember has no key, so later changes to the view model value are not copied into
            // it.
            SettingsFormRow(label = "Day starts at") { DayCycleSegments(remember { mutableStateOf(vm.dayCycleMode.value) }, vm) }
            SettingsRowDivider()
            // Exponential effort toggle, seeded from the saved preference.
            var banisterEffort by remember { mutableStateOf(NoopPrefs.banisterEffort(ctx)) }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the label take all width the switch leaves, pushing the switch to
                // the row end.
                Text(
                    uiString(R.string.l10n_settings_screen_effort_exponential_scale),
                    style = NoopType.subhead,
                    color = Palette.textPrimary,
                    modifier = Modifier.weight(1f)
                )
                // Sets the local state for an immediate redraw and hands the value to the view
                // model; unlike the rows above, nothing is saved through NoopPrefs here and no
                // event is emitted.
                Switch(
                    checked = banisterEffort,
                    onCheckedChange = {
                        banisterEffort = it
                        vm.setBanisterEffort(it)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Palette.surfaceBase,
                        checkedTrackColor = Palette.accent,
                        uncheckedThumbColor = Palette.textSecondary,
                        uncheckedTrackColor = Palette.surfaceInset,
                        uncheckedBorderColor = Palette.hairline,
                    ),
                )
            }
            // Sits below the switch row rather than beside it, as a caption for that setting.
            Text(
                uiString(R.string.l10n_settings_screen_effort_exponential_scale_desc),
                style = NoopType.caption,
                color = Palette.textTertiary
            )
        }
    }
}
