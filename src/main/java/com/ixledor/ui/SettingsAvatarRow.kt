/*
 * Lays out the Settings avatar row: a 64 dp profile preview, then a column filling the rest of the
 * width that holds the photo buttons. The caller supplies the picker launcher and the context. The
 * row reads ProfileAvatarStore.hasAvatar to pick the first button's label and to decide whether a
 * second button appears.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * Avatar row on the Settings screen: a [ProfileAvatar] preview of
 * the current profile picture plus a [NoopButton] wired to the photo
 * picker, and a Remove button when an avatar is set.
 */
@Composable
internal fun SettingsAvatarRow(
    avatarPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    context: Context,
) {
    // Children are spaced 16 dp apart and centered vertically, so the preview lines up with the
    // buttons.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProfileAvatar(
            size = 64.dp,
            contentDescription = uiString(R.string.l10n_settings_screen_profile_photo_33f385bb),
        )
        // weight(1f) gives this column all the width left after the 64 dp preview and the 16 dp
        // gap.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Label is "Change photo" when hasAvatar is true, otherwise "Choose photo". The
                // click calls invoke on an AvatarPickerLaunch built around the launcher.
                NoopButton(
                    text = if (ProfileAvatarStore.hasAvatar) "Change photo" else "Choose photo",
                    kind = NoopButtonKind.Secondary,
                    onClick = AvatarPickerLaunch(avatarPickerLauncher)::invoke,
                    modifier = Modifier.weight(1f),
                )
                // When hasAvatar is false, only the first button is shown, and its weight(1f) lets
                // it fill the inner row.
                if (ProfileAvatarStore.hasAvatar) {
                    // Both buttons have weight 1f, so with an avatar set they split the inner row
                    // evenly after the 12 dp gap.
                    NoopButton(
                        text = uiString(R.string.l10n_settings_screen_remove_photo_c8f5eda8),
                        kind = NoopButtonKind.Tertiary,
                        onClick = ClearAvatarAction(context)::invoke,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
