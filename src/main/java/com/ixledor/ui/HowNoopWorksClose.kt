/*
 * Builds the close callback that HowNoopWorksContent remembers, which clears showHowNoopWorks.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal fun howNoopWorksClose(showHowNoopWorks: MutableState<Boolean>): () -> Unit = {
    showHowNoopWorks.value = false
}
