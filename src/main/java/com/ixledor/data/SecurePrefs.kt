package com.ixledor.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Named stores for account secrets such as the sign-in token. Each is a private preferences file,
 * which only this app can read, and each name resolves to the same file from any Context.
 */
object SecurePrefs {
    fun of(ctx: Context, name: String): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
}
