/*
 * Maps a window to the string resolved from its label resource.
 */
package com.ixledor.ui

internal object HrWindowLabel : Function1<HrWindow, String> {
    override fun invoke(it: HrWindow): String = uiString(it.labelRes)
}
