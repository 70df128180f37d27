/*
 * Holds the Context that the avatar-clearing call needs, so callers can invoke it with no
 * arguments.
 */
package com.ixledor.ui

import android.content.Context

/**
 * Remove the profile avatar.
 */
internal class ClearAvatarAction(
    private val context: Context,
) {
    operator fun invoke() {
        ProfileAvatarStore.clearAvatar(context)
    }
}
