package com.ixledor.ui

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The app's display language: the system's, or one the app has strings for. [tag] is its BCP 47 tag. */
enum class AppLanguage(val tag: String) { SYSTEM(""), ENGLISH("en") }

/** The chosen [AppLanguage], stored by name; an activity applies it through [wrap] when it starts. */
object AppLanguagePrefs {
    private const val KEY = "noop.appLanguage"

    fun get(ctx: Context): AppLanguage =
        AppLanguage.entries.firstOrNull { it.name == NoopPrefs.of(ctx).getString(KEY, null) } ?: AppLanguage.SYSTEM

    fun set(ctx: Context, value: AppLanguage) = NoopPrefs.of(ctx).edit().putString(KEY, value.name).apply()

    /** [base] with the chosen language's resources, or [base] itself for SYSTEM. */
    fun wrap(base: Context): Context {
        val language = get(base)
        if (language == AppLanguage.SYSTEM) return base
        val config = Configuration(base.resources.configuration).apply { setLocale(Locale.forLanguageTag(language.tag)) }
        return base.createConfigurationContext(config)
    }
}
