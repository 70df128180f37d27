package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Click handler that opens the document picker for a wearable export,
 * accepting any file type.
 */
internal class WearableImportClick(
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    /**
     * Implements () -> Unit, so an instance can be passed wherever an onClick lambda is expected.
     */
    override fun invoke() {
        launcher.launch(arrayOf("*/*"))
    }
}
