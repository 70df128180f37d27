/*
 * Starts the system photo picker, limited to images, through a launcher the caller supplies,
 * exposed as a no-argument callback; the chosen Uri, or null, goes to that launcher's result
 * handler.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PickBackgroundPhoto(
    private val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // Launch the system photo-picker, images only
        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
