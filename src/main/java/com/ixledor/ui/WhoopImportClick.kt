package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/** Click handler that opens the document picker for a WHOOP import, accepting any file type. */
internal fun whoopImportClick(
    whoopImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
): () -> Unit = {
    whoopImportLauncher.launch(arrayOf("*/*"))
}
