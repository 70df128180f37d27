/*
 * Toggle callback for quiet motion: it copies the new flag into the state slot and into NoopPrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class QuietMotionSetter(
    private val context: Context,
    private val quietMotionDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        quietMotionDelegate.value = it; NoopPrefs.setQuietMotion(context, it)
    }
}
