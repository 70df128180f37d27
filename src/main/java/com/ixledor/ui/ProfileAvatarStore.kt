package com.ixledor.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

/**
 * The profile photo: files/avatar.jpg, flagged by "avatar_present" in the profile file, as the
 * portable backup reads and restores them. Observable, so avatars recompose on a change.
 */
object ProfileAvatarStore {
    private const val PROFILE_FILE = "noop_profile"
    private const val KEY_PRESENT = "avatar_present"

    var bitmap by mutableStateOf<ImageBitmap?>(null)
        private set
    val hasAvatar: Boolean get() = bitmap != null

    private fun file(ctx: Context) = File(ctx.applicationContext.filesDir, "avatar.jpg")
    private fun profile(ctx: Context) = ctx.applicationContext.getSharedPreferences(PROFILE_FILE, Context.MODE_PRIVATE)

    /** Reads the stored photo, if any. */
    fun load(ctx: Context) {
        val f = file(ctx)
        bitmap = if (profile(ctx).getBoolean(KEY_PRESENT, false) && f.exists())
            BitmapFactory.decodeFile(f.path)?.asImageBitmap() else null
    }

    /** Stores a picked photo as the avatar; a file that isn't an image is ignored. */
    fun setAvatar(ctx: Context, uri: Uri) {
        val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        file(ctx).writeBytes(bytes)
        profile(ctx).edit().putBoolean(KEY_PRESENT, true).apply()
        bitmap = decoded.asImageBitmap()
    }

    fun clearAvatar(ctx: Context) {
        file(ctx).delete()
        profile(ctx).edit().putBoolean(KEY_PRESENT, false).apply()
        bitmap = null
    }
}
