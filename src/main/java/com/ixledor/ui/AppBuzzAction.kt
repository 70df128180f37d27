package com.ixledor.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Buzzes the app's chosen pattern, falling back to its category default. */
internal class AppBuzzAction(private val vm: AppViewModel, private val patternState: SnapshotStateMap<String, BuzzPattern>) : (NotifApp) -> Unit {
    override fun invoke(app: NotifApp) {
        // An app with no saved pattern buzzes its category default instead.
        val draft = patternState[app.id] ?: app.category.defaultPattern
        vm.buzz(draft.loops)
    }
}
