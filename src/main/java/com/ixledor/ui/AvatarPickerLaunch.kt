/*
 * Launches the system photo picker from a launcher the caller supplies.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class AvatarPickerLaunch(
    private val avatarPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
    operator fun invoke() {
        // ImageOnly limits choices to images; the chosen Uri, or null on cancel, goes to the
        // launcher's registered callback.
        avatarPickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
        )
    }
}
