/*
 * Shows the app language as a wheel picker and applies a new choice. The shown label and selected
 * row both use the current language's index in the enum entries, so languageLabels must follow the
 * same order. Picking the current language again does nothing.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.R
import kotlin.enums.EnumEntries

internal class LanguagePickerContent(private val languageLabels: List<String>, private val languages: EnumEntries<AppLanguage>, private val appLanguage: MutableState<AppLanguage>, private val ctx: Context) {
    @Composable
    operator fun invoke() {
        WheelPickerField(
            value = languageLabels[languages.indexOf(appLanguage.value)],
            title = uiString(R.string.settings_language),
            options = languageLabels,
            selected = languages.indexOf(appLanguage.value),
            sheetTitle = uiString(R.string.settings_choose_language),
            onSelected = { i ->
                val picked = languages[i]
                if (picked != appLanguage.value) {
                    // State changes before saving and recreation, so the field shows the new label
                    // even when no hosting activity is found.
                    appLanguage.value = picked
                    AppLanguagePrefs.set(ctx, picked)
                    // Recreate the hosting activity so its resources reload in the new language.
                    hostingActivity(ctx)?.recreate()
                }
            },
        )
    }
}
