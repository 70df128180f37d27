package com.ixledor.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

// Opens the system document picker for the Apple import, accepting any file type.
internal class AppleImportLaunch(
    private val appleImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        appleImportLauncher.launch(arrayOf("*/*"))
    }
}
