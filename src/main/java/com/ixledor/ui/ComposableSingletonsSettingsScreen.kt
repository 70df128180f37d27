package com.ixledor.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** The Settings screen's shared button labels, in the form its button pieces fetch them. */
internal object `ComposableSingletons$SettingsScreenKt` {
    val INSTANCE get() = this
    private val lambda3: @Composable RowScope.() -> Unit = { Text("Restore anyway") }
    private val lambda4: @Composable RowScope.() -> Unit = { Text("Cancel") }
    fun `getLambda_3$app_fullDebug`() = lambda3
    fun `getLambda_4$app_fullDebug`() = lambda4
}

/** The oversize prompt's "Restore anyway": [ConfirmBackupImport] for the pending backup. */
@Suppress("UNCHECKED_CAST")
internal fun backupClick(
    scope: CoroutineScope,
    oversizeRestore: MutableState<Pair<Uri, String>?>,
    backupBusy: MutableState<Boolean>,
    context: Context,
    pendingUri: Uri,
    backupFailure: MutableState<String?>,
): () -> Unit = ConfirmBackupImport(scope, oversizeRestore as MutableState<Pair<Uri?, String?>?>, backupBusy, context, pendingUri, backupFailure)
