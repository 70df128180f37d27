/*
 * Wraps BackgroundImageStore.applyRecent for index i as a no-argument callback that launches it in
 * scope on the IO dispatcher and returns without waiting.
 */
package com.ixledor.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LaunchApplyRecentBackground(
    private val scope: CoroutineScope,
    private val context: Context,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch { withContext(Dispatchers.IO) { BackgroundImageStore.applyRecent(context, i) } }
    }
}
