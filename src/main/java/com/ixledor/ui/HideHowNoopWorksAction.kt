/*
 * Returns a callback that clears the showHowNoopWorks flag when invoked.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal fun hideHowNoopWorksAction(showHowNoopWorks: MutableState<Boolean>): () -> Unit = {
    showHowNoopWorks.value = false
}
