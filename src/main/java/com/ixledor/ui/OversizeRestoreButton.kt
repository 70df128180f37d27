/*
 * Button that clears the shared Uri-and-String pair to null when clicked.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OversizeRestoreButton(
    private val oversizeRestore: MutableState<Pair<Uri, String>?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { oversizeRestore.value = null },
            content = `ComposableSingletons$SettingsScreenKt`.INSTANCE.`getLambda_4$app_fullDebug`(),
        )
    }
}
