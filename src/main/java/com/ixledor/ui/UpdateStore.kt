package com.ixledor.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Hands requests to the Today screen from outside it, such as a dismissed card to bring back. */
class UpdateStore {
    private val restore = MutableStateFlow<String?>(null)

    /** The card id Today should show again, null when none is asked for. */
    val restoreRequest: StateFlow<String?> = restore

    fun setRestoreRequest(cardId: String?) {
        restore.value = cardId
    }
}
