/*
 * Builds the recovery chart card for one lazy-list row from a precomputed average and a resolved
 * metric's values and dates. The average drives the mean label, the first stat and the reference
 * line, while peak, low and day count come straight from the values, all shown as whole numbers.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixledor.R
import kotlin.math.roundToInt

// Recovery trend chart. Stagger phase 3.
class RecoveryChartItem(
    private val recAvg: Double?,
    private val recovery: ResolvedMetric,
    private val rangeSubtitle: String,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.invoke() {
        val recAvg = recAvg
        val recovery = recovery
        val rangeSubtitle = rangeSubtitle
        val chargeColor = Palette.chargeColor
        // Missing numbers show ",": a null average blanks the avg stat, mean label and reference
        // line, and empty values blank peak and low. For example, values 62.4, 71.6 and 55.0 give
        // peak 72, low 55 and days 3.
        ChartCard(
            title = stringResource(R.string.trends_charge),
            subtitle = rangeSubtitle,
            meanLabel = recAvg?.let { "${it.roundToInt()}" },
            color = chargeColor,
            values = recovery.values,
            stats = listOf(
                stringResource(R.string.trends_avg) to (recAvg?.let { "${it.roundToInt()}" } ?: ","),
                stringResource(R.string.trends_peak) to (recovery.values.maxOrNull()?.let { "${it.roundToInt()}" } ?: ","),
                stringResource(R.string.trends_low) to (recovery.values.minOrNull()?.let { "${it.roundToInt()}" } ?: ","),
                stringResource(R.string.trends_days) to "${recovery.values.size}",
            ),
            modifier = Modifier.staggeredAppear(3),
            dates = recovery.dates,
            yFormat = RoundedLabelA,
            lineStroke = Palette.chargeBright,
            // Change against the prior window.
            deltaPct = periodChange(recovery.values),
            higherIsBetter = true,
            xFormat = RoundedLabelB,
            referenceBandAlpha = 0.06f,
            areaFill = true,
            referenceValue = recAvg,
        )
    }
}
