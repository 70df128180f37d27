/*
 * Renders the lifting entry in a lazy list of data sources as a SourceCard whose body shows a
 * status pill, a workout count and an import button. All three read shared state owned by the
 * caller: liftingWorkouts drives the pill and the count, and busy gates the button. Picking a file
 * only starts the caller's launcher; whatever the import does happens in that launcher's callback.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ixledor.R

/**
 * Data-sources card: strength / lifting training logs imported from
 * Hevy CSV / Liftosaur JSON exports. A count line over `liftingWorkouts`
 * and a single import button.
 */
@Composable
internal fun LazyItemScope.LiftingSourceItem(
    liftingWorkouts: MutableState<Int?>,
    busy: MutableState<Boolean>,
    liftingImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    SourceCard(
        title = uiString(R.string.l10n_data_sources_screen_lifting_log_hevy_liftosaur_11df48df),
        icon = Icons.Filled.FitnessCenter,
        description = "Import your strength-training history from a Hevy CSV export or a " +
            "Liftosaur JSON export. Each workout becomes a Strength session with a " +
            "training-volume estimate (weight × reps). It's a volume figure, not a measured " +
            "strain, so it never changes your Effort.",
        accent = DomainTheme.Effort.color,
    ) {
        // Reading the state's value inside the composable makes the card recompose when the count
        // changes.
        val lifting = liftingWorkouts.value
        // Null and zero both count as nothing imported: null becomes 0, and 0 > 0 is false, while
        // 4 gives true.
        val importedLifting = (lifting ?: 0) > 0
        StatePill(
            label = if (importedLifting) "Imported" else "Nothing imported",
            tone = if (importedLifting) StrandTone.Accent else StrandTone.Neutral,
            metric = true,
        )
        // A null count shows a dash rather than "0 workouts", so an unknown count looks different
        // from an empty one.
        CountLine(
            number = if (lifting != null) "$lifting workouts" else "—",
            label = "volume load shown per session",
        )
        BackupButton(
            label = uiString(R.string.l10n_data_sources_screen_import_lifting_log_8fac7b68),
            icon = Icons.Filled.FileUpload,
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = { liftingImportLauncher.launch(arrayOf("*/*")) },
        )
    }
}
