/*
 * Label for a unit system: METRIC gets the metric string, every other value the imperial one.
 */
package com.ixledor.ui

import com.ixledor.R

private val UnitSystemLabel: (UnitSystem) -> String = {
    if (it == UnitSystem.METRIC) uiString(R.string.onboarding_metric) else uiString(R.string.onboarding_imperial)
}
