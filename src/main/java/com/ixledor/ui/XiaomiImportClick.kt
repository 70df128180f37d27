package com.ixledor.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

/// Opens the file picker for a Xiaomi export.
private class XiaomiImportClick(
    private val xiaomiImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    /**
     * The picker is given no type filter, so any file can be chosen.
     */
    override fun invoke() {
        xiaomiImportLauncher.launch(arrayOf("*/*"))
    }
}
