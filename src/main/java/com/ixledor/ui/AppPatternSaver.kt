/*
 * Saves a buzz pattern for one app into the map keyed by app id, then persists it. Saving again
 * for the same id replaces the earlier pattern.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class AppPatternSaver(private val patternState: SnapshotStateMap<String, BuzzPattern>, private val context: Context) :
    (NotifApp, BuzzPattern) -> Unit {
    override fun invoke(app: NotifApp, pattern: BuzzPattern) {
        patternState[app.id] = pattern
        NotifPrefs.setAppPattern(context, app.id, pattern)
    }
}
