/*
 * Labels the detailed toggle: true gives the trends string, false the today string.
 */
package com.ixledor.ui

import com.ixledor.R

internal object KeyMetricsDetailedLabel : Function1<Boolean, String> {
    override fun invoke(it: Boolean): String = if (it) uiString(R.string.nav_trends) else uiString(R.string.nav_today)
}
