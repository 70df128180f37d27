package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * With no remember key, onClose keeps the first state object passed in.
 */
@Composable
internal fun HowNoopWorksContent(showHowNoopWorks: MutableState<Boolean>) {
    // The close callback is created once and kept across recompositions.
    val onClose = remember { howNoopWorksClose(showHowNoopWorks) }
    HowNoopWorksScreen(onClose)
}
