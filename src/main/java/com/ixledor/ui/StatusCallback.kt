package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Status callback that maps a [GoogleSignInStage] to its user-facing copy. */
private class StatusCallback(private val status: MutableState<String>) : (GoogleSignInStage) -> Unit {
    override fun invoke(it: GoogleSignInStage) {
        // Each stage overwrites the last message, so only the latest shows.
        status.value = it.message
    }
}
