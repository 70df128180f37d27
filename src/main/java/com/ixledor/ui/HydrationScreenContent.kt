/*
 * Renders today's hydration summary from three caller-owned state holders: an empty-state hint
 * when nothing is logged, otherwise the total, an optional imported line, and undo and clear
 * buttons. Both buttons hand an integer millilitre amount to remove, and the caller updates the
 * states, which recomposes this content. The clearable amount is derived here as the total minus
 * the imported part.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * Reading each MutableState's value during composition makes this content recompose whenever the
 * caller changes it.
 */
@Composable
internal fun HydrationScreenContent(
    totalMl: MutableState<Double>,
    accent: Color,
    importedMl: MutableState<Double>,
    remove: (Int) -> Unit,
    lastLoggedMl: MutableState<Int?>,
) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Overline("Today")
                    // Zero and negative totals both take the hint branch, so no rows or buttons
                    // are shown then.
                    if (totalMl.value <= 0.0) {
                        Text(uiString(R.string.l10n_hydration_screen_no_drinks_logged_yet_tap_sip_cc0d2f72), color = Palette.textSecondary, style = NoopType.subhead)
                    } else {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            HealthYantraIcon(Icons.Filled.WaterDrop, null, Modifier.size(18.dp), accent)
                            Spacer(Modifier.width(10.dp))
                            // Weight 1f lets the label take the leftover width, which pushes the
                            // amount to the right edge.
                            Text(uiString(R.string.l10n_hydration_screen_logged_today_0071a46c), color = Palette.textPrimary, style = NoopType.subhead, modifier = Modifier.weight(1f))
                            // The amount is truncated toward zero for display, so 249.9 ml shows
                            // as 249.
                            Text(uiString(R.string.l10n_hydration_screen_totalml_toint_ml_522b262a, totalMl.value.toInt()), color = Palette.textPrimary,
                                style = NoopType.headline.copy(fontWeight = FontWeight.SemiBold))
                        }
                        // The imported line appears only for a positive imported amount.
                        if (importedMl.value > 0.0) {
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                // 28 dp equals the 18 dp icon plus the 10 dp spacer in the row
                                // above, so this label lines up under "logged today".
                                Spacer(Modifier.width(28.dp))
                                Text(
                                    uiString(R.string.l10n_hydration_screen_from_health_connect_4ad037a3),
                                    color = Palette.textSecondary, style = NoopType.footnote, modifier = Modifier.weight(1f),
                                )
                                Text(uiString(R.string.l10n_hydration_screen_totalml_toint_ml_522b262a, importedMl.value.toInt()),
                                    color = Palette.textSecondary, style = NoopType.footnote)
                            }
                        }
                        // Each button has weight 1f, so two buttons split the width evenly and a
                        // single one fills the row.
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // Copying the value into a local lets the undo lambda remove the
                            // amount shown on the label.
                            val last = lastLoggedMl.value
                            // With no last entry recorded (null), the undo button is left out.
                            if (last != null) {
                                NoopButton(
                                    text = uiString(R.string.l10n_hydration_screen_undo_last_last_ml_330befc5, last),
                                    icon = Icons.AutoMirrored.Filled.Undo,
                                    onClick = { remove(last) },
                                    kind = NoopButtonKind.Secondary,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                            // "Clear today" removes only the manually logged amount; imported
                            // Health Connect water is not included.
                            val manualMl = (totalMl.value - importedMl.value).toInt()
                            // For a 750 ml total with 500 ml imported, manualMl is 250 and the
                            // button removes 250. When the imported amount equals or exceeds the
                            // total, the button is hidden.
                            if (manualMl > 0) {
                                NoopButton(
                                    text = uiString(R.string.l10n_hydration_screen_clear_today_1be870ea),
                                    icon = Icons.Filled.Delete,
                                    onClick = { remove(manualMl) },
                                    kind = NoopButtonKind.Secondary,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            
        }
