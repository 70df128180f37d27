/*
 * Renders a text button whose click handler comes from backupClick, fed the shared restore, busy
 * and failure states plus the pending Uri.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BackupTextButton(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val oversizeRestore: MutableState<Pair<Uri, String>?>,
    private val backupBusy: MutableState<Boolean>,
    private val context: Context,
    private val pendingUri: Uri,
    private val backupFailure: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = backupClick(scope, oversizeRestore, backupBusy, context, pendingUri, backupFailure),
            content = `ComposableSingletons$SettingsScreenKt`.INSTANCE.`getLambda_3$app_fullDebug`(),
        )
    }
}
