package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Picks the body artwork: shown at once and stored under the wellness "avatar" key.
internal class AvatarChoiceClick(
    private val choice: String,
    private val context: Context,
    private val avatar: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        avatar.value = choice
        HealthYantraWellness.set(context, "avatar", choice)
    }
}
