package com.ixledor.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes

/**
 * Where [uiString] looks strings up. It works outside composition too (label objects, view
 * model code, notifications), so it holds the application context rather than reading
 * LocalContext. The application installs itself in `onCreate` with [install].
 */
object UiStrings {
    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    fun install(context: Context) {
        this.context = context.applicationContext ?: context
    }

    internal fun resolve(@StringRes id: Int, args: Array<out Any?>): String {
        val ctx = checkNotNull(context) { "UiStrings.install was not called" }
        return if (args.isEmpty()) ctx.getString(id) else ctx.getString(id, *args)
    }
}

/** The string resource [id], formatted with [args] when given. */
fun uiString(@StringRes id: Int, vararg args: Any?): String = UiStrings.resolve(id, args)

/** This string resource id, resolved. */
fun Int.uiString(): String = UiStrings.resolve(this, emptyArray())
