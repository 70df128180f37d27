package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

// Opens the folder picker with no initial URI.
internal class PickFolderAction(
    private val pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // Passing null gives the picker no starting folder, so it opens wherever it defaults.
        pickFolder.launch(null)
    }
}
