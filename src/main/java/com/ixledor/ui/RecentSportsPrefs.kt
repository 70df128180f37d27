/*
 * Keeps up to three recently started sport names in a private preferences file, stored as one
 * newline-joined string.
 */
package com.ixledor.ui

import android.content.Context

/** The sports last started, newest first, for the start sheet's "Recent" list. */
object RecentSportsPrefs {
    private const val FILE = "recent_sports"
    private const val KEY = "names"
    private const val MAX = 3

    fun recent(context: Context): List<String> =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null)
            ?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()

    fun record(context: Context, name: String) {
        // Example: stored Run, Bike, Swim; recording "run" drops "Run" and gives run, Bike, Swim.
        val names = (listOf(name) + recent(context).filterNot { it.equals(name, ignoreCase = true) }).take(MAX)
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY, names.joinToString("\n")).apply()
    }
}
