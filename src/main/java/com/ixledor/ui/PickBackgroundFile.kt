package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Unlike the photo picker, this launcher takes a MIME type array as its input.
 */
internal class PickBackgroundFile(
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // Launch the system file-picker, restricted to image MIME types
        launcher.launch(arrayOf("image/*"))
    }
}
