package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Picks the diet: shown at once and stored under the wellness "diet" key.
internal class DietChoiceClick(
    private val choice: String,
    private val context: Context,
    private val diet: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        diet.value = choice
        HealthYantraWellness.set(context, "diet", choice)
    }
}
