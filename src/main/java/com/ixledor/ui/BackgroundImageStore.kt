package com.ixledor.ui

import android.content.Context
import android.net.Uri
import java.io.File

/** How a background photo covers the screen. */
enum class BackgroundFillMode { STRETCH, FIT, FILL, TILE }

/**
 * The background photo: on/off and fill mode in [NoopPrefs], the photos under files/backgrounds.
 * "background.recents" lists their names, newest first; the first is the one shown.
 */
object BackgroundImageStore {
    private const val KEY_ENABLED = "background.enabled"
    private const val KEY_FILL_MODE = "background.fillMode"
    private const val KEY_RECENTS = "background.recents"
    private const val MAX_RECENTS = 4

    private fun dir(ctx: Context) = File(ctx.applicationContext.filesDir, "backgrounds")
    private fun names(ctx: Context) =
        NoopPrefs.of(ctx).getString(KEY_RECENTS, "").orEmpty().split('\n').filter { it.isNotEmpty() }
    private fun setNames(ctx: Context, names: List<String>) =
        NoopPrefs.of(ctx).edit().putString(KEY_RECENTS, names.joinToString("\n")).apply()

    fun enabled(ctx: Context): Boolean = NoopPrefs.of(ctx).getBoolean(KEY_ENABLED, false)
    fun setEnabled(ctx: Context, on: Boolean) = NoopPrefs.of(ctx).edit().putBoolean(KEY_ENABLED, on).apply()

    fun fillMode(ctx: Context): BackgroundFillMode =
        BackgroundFillMode.entries.firstOrNull { it.name == NoopPrefs.of(ctx).getString(KEY_FILL_MODE, null) }
            ?: BackgroundFillMode.FILL
    fun setFillMode(ctx: Context, mode: BackgroundFillMode) =
        NoopPrefs.of(ctx).edit().putString(KEY_FILL_MODE, mode.name).apply()

    /** The kept photos, newest first; the first is the current background. */
    fun recents(ctx: Context): List<File> = names(ctx).map { File(dir(ctx), it) }

    /** Copies a picked photo in as the current background; the oldest beyond four are deleted. */
    fun add(ctx: Context, uri: Uri) {
        val name = "bg-${System.currentTimeMillis()}.img"
        val file = File(dir(ctx).apply { mkdirs() }, name)
        ctx.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        val all = listOf(name) + names(ctx)
        all.drop(MAX_RECENTS).forEach { File(dir(ctx), it).delete() }
        setNames(ctx, all.take(MAX_RECENTS))
    }

    /** Makes recent photo [index] the current background again. */
    fun applyRecent(ctx: Context, index: Int) {
        val all = names(ctx)
        if (index !in all.indices) return
        setNames(ctx, listOf(all[index]) + all.filterIndexed { i, _ -> i != index })
    }
}
