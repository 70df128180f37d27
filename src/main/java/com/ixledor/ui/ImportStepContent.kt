/*
 * Draws the onboarding import step as a column of three source buttons and, only when Health
 * Connect is available, a category picker. The caller owns every piece of state and every launcher
 * and passes them in. This class reads busy directly and writes only hcReadCategories. The WHOOP
 * and Apple buttons open document pickers, and the caller's launcher callbacks handle the picked
 * file. The Health Connect button hands the shared state and texts to startHealthConnect.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ingest.HealthConnectImporter
import kotlinx.coroutines.CoroutineScope

internal class ImportStepContent(
    private val healthConnectAvailable: Boolean,
    private val busy: MutableState<Boolean>,
    private val whoopImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val hcReadCategories: MutableState<Set<HealthConnectImporter.ImportCategory>>,
    private val viewModel: AppViewModel,
    private val importingText: String,
    private val status: MutableState<String>,
    private val importLabel: String,
    private val importFailed: String,
    private val appleImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    @Composable
    fun content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            OnboardingActionButton(
                uiString(R.string.l10n_onboarding_screen_import_whoop_export_zip_16f4176b),
                Icons.Filled.FileUpload,
                enabled = !busy.value,
                onClick = { whoopImportLauncher.launch(arrayOf("application/zip", "application/octet-stream", "*/*")) },
            )

            // This button is disabled while busy is true and also on devices without Health
            // Connect. Permission launching and the category choice are left to
            // startHealthConnect.
            OnboardingActionButton(
                uiString(R.string.l10n_onboarding_screen_import_from_health_connect_35d55e21),
                Icons.Filled.MonitorHeart,
                enabled = !busy.value && healthConnectAvailable,
                onClick = {
                    startHealthConnect(
                        scope = scope,
                        context = context,
                        hcPermissionLauncher = hcPermissionLauncher,
                        hcReadCategories = hcReadCategories,
                        viewModel = viewModel,
                        importingText = importingText,
                        busy = busy,
                        status = status,
                        importLabel = importLabel,
                        importFailed = importFailed,
                    )
                },
            )

            // When Health Connect is unavailable the picker is left out, not greyed out. Unlike
            // the buttons, it ignores busy, so the selection can change while an import runs.
            if (healthConnectAvailable) {
                HealthConnectCategorySelector(
                    selected = hcReadCategories.value,
                    onSelectionChange = { next ->
                        hcReadCategories.value = next
                        HealthConnectImporter.saveSelectedCategories(context, next)
                    },
                )
            }

            OnboardingActionButton(
                uiString(R.string.l10n_onboarding_screen_import_apple_health_export_077b5624),
                Icons.Filled.FavoriteBorder,
                enabled = !busy.value,
                onClick = { appleImportLauncher.launch(arrayOf("*/*")) },
            )
        }
    }
}
