package com.ixledor.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.ixledor.R

/// Nutrition CSV source card: import state, counts and the import button.
internal class NutritionItem(
    private val nutritionDays: MutableState<Int?>,
    private val nutritionWeighIns: MutableState<Int?>,
    private val busy: MutableState<Boolean>,
    private val nutritionImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    /**
     * The counts and busy are read inside the card's content, so a change to any of them
     * recomposes the card.
     */
    @Composable
    fun invoke(item: LazyItemScope) {
        // A null count is treated as 0 when choosing the pill, but the count line shows
        // placeholders instead: with days = null and weighIns = 3, the pill reads Imported and the
        // line reads "—" and "3 weigh-ins"; with both 0, the pill reads Nothing imported and the
        // line reads "0 days logged" and "0 weigh-ins".
        SourceCard(
            uiString(R.string.l10n_data_sources_screen_nutrition_csv_1c1315d9),
            Icons.Filled.Restaurant,
            "Import daily calories, protein, carbs, fat and body weight from a nutrition CSV: a MyFitnessPal or Cronometer export, or any spreadsheet with a date column plus those values. Meal-level rows are summed per day.",
            Palette.metricAmber,
            content = {
                val days = nutritionDays.value
                val weighIns = nutritionWeighIns.value
                val hasNutrition = (days ?: 0) > 0 || (weighIns ?: 0) > 0
                StatePill(
                    label = if (hasNutrition) "Imported" else "Nothing imported",
                    tone = if (hasNutrition) StrandTone.Accent else StrandTone.Neutral,
                    true
                )
                CountLine(if (days != null) "$days days logged" else "—", if (weighIns != null) "$weighIns weigh-ins" else "Counting…")
                BackupButton(
                    uiString(R.string.l10n_data_sources_screen_import_nutrition_csv_2c748273),
                    Icons.Filled.FileUpload,
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth()
                ) { nutritionImportLauncher.launch(arrayOf("*/*")) }
            }
        )
    }
}
