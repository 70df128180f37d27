/*
 * Session callback that ignores its argument and does nothing.
 */
package com.ixledor.ui

import com.ixledor.data.SleepSession

internal object NightNavHeaderIgnoreSession : (SleepSession) -> Unit {
    override fun invoke(it: SleepSession) {}
}
