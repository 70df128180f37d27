/*
 * Builds the profile part of the settings screen as one column of labeled rows with a divider
 * between each. Each row draws its own label, and a row-value composable draws and edits its
 * value. Those value composables get the ProfileStore plus the shared rev state, and the
 * unit-aware ones also get unitSystem. Some parts show only when the profile says so: the Health
 * Connect caption, the list of custom heart-rate zones and the waist footnote text. The
 * steps-estimate row only calls the onOpenStepsCalibration callback, so the step calibration
 * screen is reached through the caller.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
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
import com.ixledor.analytics.ProfileWeightSync
import kotlinx.coroutines.CoroutineScope

/**
 * Reads profile fields straight away while composing, so the layout matches the profile as it was
 * read on the last composition. scope, context and vm are used only to build the Health Connect
 * toggle handler, while rev and unitSystem are passed through to the row editors unchanged.
 */
@Composable
internal fun SettingsScreenColumnContent(
    profile: ProfileStore,
    onOpenStepsCalibration: () -> Unit,
    rev: MutableState<Int>,
    unitSystem: MutableState<UnitSystem>,
    scope: CoroutineScope,
    context: Context,
    vm: AppViewModel,
) {
        // Rows are stacked from the top and start-aligned, with SettingsRowDivider calls placed
        // between them to draw the separators.
        Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_age_ff9f1ff3),
                            trailing = { AgeRowValue(profile, rev) },
                        )
                        SettingsRowDivider()
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_sex_e301dd60),
                            trailing = { SexRowValue(profile, rev) },
                        )
                        SettingsRowDivider()
                        // Optional Health Connect weight feed; the caption below the row
                        // depends on whether it is enabled.
                        val hcEnabled = profile.useHealthConnectWeight
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_weight_69c0b815),
                            trailing = { WeightRowValue(profile, hcEnabled, unitSystem, rev) },
                        )
                        // The caption sits straight under the weight row with no divider above it,
                        // so it reads as part of that row.
                        if (hcEnabled) {
                            // Show the day of the synced reading, or a placeholder when
                            // no synced reading is stored yet.
                            val syncedDay = profile.healthConnectWeightDay
                            // A stored day is formatted by ProfileWeightSync.captionDate and put
                            // into the caption string. A null day falls back to a separate "none"
                            // string.
                            val captionText = if (syncedDay != null) {
                                uiString(
                                    R.string.l10n_settings_screen_weight_from_health_connect_caption_5ca6ea7d,
                                    ProfileWeightSync.captionDate(syncedDay),
                                )
                            } else {
                                uiString(R.string.l10n_settings_screen_weight_from_health_connect_none_dd3f4884)
                            }
                            Text(
                                captionText,
                                style = NoopType.caption,
                                color = Palette.textTertiary,
                            )
                        }
                        SettingsRowDivider()
                        // The switch is driven by the same hcEnabled value as the weight row and
                        // caption, so all three agree within one composition. The change handler
                        // comes from HealthConnectToggleLambda, and the switch only shows a new
                        // position once profile.useHealthConnectWeight reads differently on a
                        // later composition.
                        SettingsToggleRow(
                            title = uiString(R.string.l10n_settings_screen_use_weight_from_health_connect_c1fe3e2a),
                            subtitle = uiString(R.string.l10n_settings_screen_use_weight_from_health_connect_detail_40238f8a),
                            checked = hcEnabled,
                            onCheckedChange = HealthConnectToggleLambda(scope, profile, rev, context, vm),
                        )
                        SettingsRowDivider()
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_height_3f608b49),
                            trailing = { HeightRowValue(profile, unitSystem, rev) },
                        )
                        SettingsRowDivider()
                        // Optional waist circumference. 0.0 means "no reading".
                        val waistSet = profile.waistCm > 0.0
                        // waistSet is computed once and shared by the row value and the footnote
                        // below. Because the test is > 0.0, a negative stored value also counts as
                        // unset.
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_waist_optional_d5356703),
                            trailing = { WaistRowValue(profile, waistSet, unitSystem, rev) },
                        )
                        // Footnote text and tone track whether a waist value is set.
                        Text(
                            if (waistSet) {
                                uiString(R.string.settings_waist_footnote_set)
                            } else {
                                uiString(R.string.settings_waist_footnote_unset)
                            },
                            style = NoopType.footnote,
                            color = if (waistSet) Palette.accent else Palette.textTertiary,
                        )
                        SettingsRowDivider()
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_max_heart_rate_3d4ed858),
                            trailing = { MaxHeartRateRowValue(profile, rev) },
                        )
                        SettingsRowDivider()
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_custom_hr_zones_84736ca5),
                            trailing = { CustomHrZonesRowValue(profile, rev) },
                        )
                        // The hint and the per-zone rows appear only while the profile reports
                        // custom zones. Turning them off removes the whole block in the next
                        // composition.
                        if (profile.hasCustomHrZones) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                uiString(R.string.l10n_settings_screen_custom_hr_zones_hint_f7fa3bae),
                                style = NoopType.footnote,
                                color = Palette.textTertiary,
                            )
                            // When hrZoneThresholds is null, only the hint is shown even though
                            // hasCustomHrZones is true. Labels are 1-based: with three thresholds
                            // the rows get 1, 2 and 3, while HrZoneRowValue gets the 0-based index
                            // and the threshold value.
                            profile.hrZoneThresholds?.forEachIndexed { index, threshold ->
                                SettingsRowDivider()
                                SettingsFormRow(
                                    label = uiString(R.string.l10n_settings_screen_zone_starts_a0a60d45, index + 1),
                                    trailing = { HrZoneRowValue(threshold, index, profile, rev) },
                                )
                            }
                        }
                        SettingsRowDivider()
                        SettingsFormRow(
                            label = uiString(R.string.l10n_settings_screen_step_calibration_351c09bf),
                            trailing = { StepCalibrationRowValue(profile, rev) },
                        )
                        // This footnote explains the step calibration row above it and is not
                        // separated from it by a divider.
                        Text(
                            uiString(R.string.l10n_settings_screen_counter_ticks_per_step_leave_at_3ce8c1d5),
                            style = NoopType.footnote,
                            color = Palette.textTertiary,
                        )
                        SettingsRowDivider()
                        // Navigation row to the step calibration screen; the summary shows
                        // whether steps are calibrated manually, automatically or not at all.
                        val calibrationSummary = when {
                            profile.stepsManualCoefficient > 0.0 -> "Manual"
                            profile.stepsCalibrationCoefficient > 0.0 -> "Auto" +
                                " · " +
                                StepsCalibrationFormat.confidenceLabel(profile.stepsCalibrationConfidence) +
                                " confidence"
                            else -> "Not calibrated"
                        }
                        // remember keeps one interaction source across recompositions, so
                        // liquidPress and clickable watch the same press events. Without it, a
                        // recomposition during a press would drop the press state.
                        val calInteractionSource = remember {
                            MutableInteractionSource()
                        }
                        // The row is at least 44dp tall so it is easy to tap. It is clipped to the
                        // rounded shape before liquidPress so the press effect stays inside the
                        // corners. indication = null leaves liquidPress as the only visual press
                        // feedback, and the padding comes after clickable, so the padded area
                        // still takes taps.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 44.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .liquidPress(calInteractionSource)
                                .clickable(
                                    interactionSource = calInteractionSource,
                                    indication = null,
                                    onClick = { onOpenStepsCalibration() },
                                )
                                .semantics {
                                    // Accessibility services read the calibration summary as the
                                    // row's description and treat the whole row as a single
                                    // button.
                                    contentDescription = calibrationSummary
                                    role = Role.Button
                                }
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) lets the title take all the spare width, which pushes the
                            // summary and the arrow to the end of the row.
                            Text(
                                uiString(R.string.l10n_settings_screen_steps_estimate_ce7a604d),
                                style = NoopType.body,
                                color = Palette.textPrimary,
                                modifier = Modifier.weight(1f),
                            )
                            // The summary uses the accent color only for manual calibration. Auto
                            // and uncalibrated states use the tertiary color.
                            Text(
                                calibrationSummary,
                                style = NoopType.footnote,
                                color = if (profile.stepsManualCoefficient > 0.0) Palette.accent else Palette.textTertiary,
                            )
                            // The arrow has a null content description because the row's own
                            // semantics already describe the action.
                            HealthYantraIcon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = Palette.textTertiary,
                            )
                        }
                        // This closing footnote sits below the navigation row with no divider and
                        // ends the column.
                        Text(
                            uiString(R.string.l10n_settings_screen_for_a_whoop_4_0_which_df865854),
                            style = NoopType.footnote,
                            color = Palette.textTertiary,
                        )
                    }
}
